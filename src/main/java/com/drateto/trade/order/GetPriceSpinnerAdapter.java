/*
 * Wraps another SpinnerAdapter and puts one extra placeholder row at position 0, shifting every
 * wrapped row down by one. Position 0 has no item, is disabled, and gets its own layouts:
 * layoutResource for the closed spinner and dropDownResource for the open list. Each other
 * position is handed to the wrapped adapter with the index reduced by one. The adapter keeps the
 * last TextView with id text1 that it saw, so setSpinnerTextViewColor recolours whatever row the
 * spinner most recently bound.
 */
package com.drateto.trade.order;

import com.drateto.trade.R;

public class GetPriceSpinnerAdapter
   implements android.widget.SpinnerAdapter, android.widget.ListAdapter
{
   protected android.content.Context context;
   /**
    * Set in createSelectedView and in getView for recycled rows, and read only by
    * setSpinnerTextViewColor; it stays null until one of those views has been bound.
    */
   protected android.widget.TextView textView;
   /**
    * -1 means no drop-down layout, and the placeholder row in the open list is then a blank View.
    */
   protected int dropDownResource;
   protected int layoutResource;
   protected android.view.LayoutInflater inflater;
   protected android.widget.SpinnerAdapter wrappedAdapter;

   public GetPriceSpinnerAdapter(android.widget.SpinnerAdapter spinnerAdapter, int layoutResource, android.content.Context context)
   {
      // Without a drop-down layout, -1 is passed so getDropDownView shows an empty View at
      // position 0.
      this(spinnerAdapter, layoutResource, -1, context);
   }

   public GetPriceSpinnerAdapter(android.widget.SpinnerAdapter spinnerAdapter, int layoutResource, int dropDownResource, android.content.Context context)
   {
      this.wrappedAdapter = spinnerAdapter;
      this.context = context;
      this.layoutResource = layoutResource;
      this.dropDownResource = dropDownResource;
      this.inflater = android.view.LayoutInflater.from(context);
   }

   @Override
   public boolean areAllItemsEnabled()
   {
      return false;
   }

   protected android.view.View createDropDownView(android.view.ViewGroup viewGroup)
   {
      return this.inflater.inflate(this.dropDownResource, viewGroup, false);
   }

   protected android.view.View createSelectedView(android.view.ViewGroup viewGroup)
   {
      android.view.View view = this.inflater.inflate(this.layoutResource, viewGroup, false);
      if (view != null) {
         this.textView = (android.widget.TextView)view.findViewById(R.id.text1);
      }
      return view;
   }

   @Override
   public int getCount()
   {
      // The placeholder is added only when the wrapped adapter has rows: 3 wrapped rows give 4,
      // and 0 gives 0, which agrees with isEmpty delegating directly.
      int i = this.wrappedAdapter.getCount();
      
      if (i == 0) {
         i=0;
      }else {
         i=i+1;
      }
      return i;
   }

   @Override
   public android.view.View getDropDownView(int i, android.view.View view, android.view.ViewGroup viewGroup)
   {
      if (i==0)
      {
         if (this.dropDownResource == -1)
            return new android.view.View(this.context);
         else return createDropDownView(viewGroup);
      }else i=i-1;
      // A null convertView is passed, so the wrapped adapter builds a new drop-down row on each
      // call.
      return this.wrappedAdapter.getDropDownView(i, null, viewGroup);
   }

   @Override
   public Object getItem(int i)
   {
      if (i == 0) {
      return null;
      } else {
         i=i-1;
      }
      return this.wrappedAdapter.getItem(i);
   }

   @Override
   public long getItemId(int i)
   {
         // Position 0 has no wrapped item and returns 0 - 1 = -1; position 3 returns the wrapped
         // id of row 2.
         if (i>=1){
			 i=i-1;
			 return this.wrappedAdapter.getItemId(i);
		 }else{
			 return i-1;
		 }
   }

   @Override
   public int getItemViewType(int i)
   {
      return 0;
   }

   @Override
   public final android.view.View getView(int i, android.view.View view, android.view.ViewGroup viewGroup)
   {
      if (i == 0) {
         return createSelectedView(viewGroup);
      }else {
		  
      // The text1 view of a recycled row is captured before delegating, so a later colour change
      // applies to it.
      if (view!=null)
      {
    	  this.textView = (android.widget.TextView)view.findViewById(R.id.text1);
      }      
      return this.wrappedAdapter.getView(i-1, view, viewGroup);
      
      }
   }

   @Override
   public int getViewTypeCount()
   {
      return 1;
   }

   @Override
   public boolean hasStableIds()
   {
      return this.wrappedAdapter.hasStableIds();
   }

   @Override
   public boolean isEmpty()
   {
      return this.wrappedAdapter.isEmpty(); 
   }

   @Override
   public boolean isEnabled(int i)
   {
      // Only the placeholder is disabled, which is why areAllItemsEnabled returns false.
      return i!=0;
   }

   @Override
   public void registerDataSetObserver(android.database.DataSetObserver dataSetObserver)
   {
      this.wrappedAdapter.registerDataSetObserver(dataSetObserver);
   }

   public void setSpinnerTextViewColor(boolean vod)
   {
      // Does nothing until a text1 view has been captured. ColorStateList uses the first state set
      // that matches, and the empty set matches anything, so it must stay last. With vod true,
      // every state gets the same colour; otherwise only the pressed state differs from the rest.
      if (this.textView != null)
      {
         int colors[] = null;
         int states[][] = null;
         
         if (vod)
         {
            states = new int[][] {
                new int[] { android.R.attr.state_pressed}, // pressed
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {} // default
            };
            
            colors = new int[] {
                0xFF00307F, // dark blue
                0xFF00307F, // dark blue
                0xFF00307F, // dark blue
                0xFF00307F  // dark blue
            };
         }
         else
         {
            states = new int[][] {
                new int[] { android.R.attr.state_pressed}, // pressed
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {} // default
            };
            
            colors = new int[] {
                0xFF00307F, // dark blue
                0xFF000000, // black
                0xFF000000, // black
                0xFF000000,  // black
            };
         }
         
          android.content.res.ColorStateList colorStateList = new android.content.res.ColorStateList(states, colors);         
          
          this.textView.setTextColor(colorStateList);          
          this.textView.invalidate();               
      }
   }

   @Override
   public void unregisterDataSetObserver(android.database.DataSetObserver dataSetObserver)
   {
      this.wrappedAdapter.unregisterDataSetObserver(dataSetObserver);
   }
}
