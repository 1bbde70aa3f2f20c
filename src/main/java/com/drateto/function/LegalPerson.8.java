package com.drateto.function;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.function.object.IObserver;
import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.object.ADCorpObjectItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.AfterMarketLegalDiagram;

public class LegalPerson extends BaseFragment implements
IObserver {

	/**
	 * Shared by both adapters, which read it whenever setContentData runs, so it must hold the
	 * current tab before data is pushed in.
	 */
	private ADCorpObject mADCorpObject;
	private int itemWidth;
	private int tabIndex;
	//構造體
	private class LeftViewDownHolder{
		TextView dateText, dataAText, dataBText, dataCText, dataDText;
	}

	/**
	 * Cached views for one right-hand row: each column is a LinearLayout holding an upper and a
	 * lower TextView.
	 */
	private class RightViewDownHolder{
		LinearLayout dateLayout, dataALayout, dataBLayout, dataCLayout, dataDLayout;
		TextView dateUpText, dateDownText, dataAUpText, dataADownText, dataBUpText, dataBDownText, 
		dataCUpText, dataCDownText, dataDUpText, dataDDownText;
	}

	/**
	 * Lists the left-hand columns of the table, showing one row per item up to the current period.
	 */
	private class LeftItemDownAdapter extends BaseAdapter{
		private int width, height;
		private int period = 20;
		private ADCorpObject mADCorpObject;
		private String productType = "A0";
		private final String TYPE_A = "A0";
		private final String TYPE_B = "B0";

		private LeftItemDownAdapter(){
		}

		/**
		 * Sizes are applied only when a row is inflated, so call this before the list first lays
		 * out; recycled rows keep the size they were built with.
		 */
		public void setItemWidthHeight(int width, int height){
			this.width = width;
			this.height = height;
		}

		public void setPeriod(int period){
			this.period = period;
		}

		/**
		 * Must not be null, because getView calls equals on it.
		 */
		public void setProductType(String type){
			productType = type;
		}

		/**
		 * The period is picked from the outer tabIndex at the time of this call. Indices 0 to 2
		 * map directly, and any other value, including a negative one, falls to PERIOD[3].
		 */
		public void setContentData(ADCorpObject mADCorpObject){
			this.mADCorpObject = mADCorpObject;

			if(tabIndex == 0){
				setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
			}else if(tabIndex == 1){
				setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
			}else if(tabIndex == 2){
				setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
			}else{
				setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
			}
		}

		@Override
		public int getCount(){
			return (mADCorpObject != null && mADCorpObject.item != null) ? ((period >= mADCorpObject.item.size())
					? mADCorpObject.item.size() : period) : 0;
		}

		@Override
		public Object getItem(int position){
			return mADCorpObject.item.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			LeftViewDownHolder holder;
			View view = convertView;
			// A view is inflated only when none is offered for reuse. A reused view must come from
			// this adapter's layout, since its tag is cast to LeftViewDownHolder.
			if(view == null)
			{
				holder = new LeftViewDownHolder();
				view = activity.getLayoutInflater().inflate(
						R.layout.item_legal_person_left_layout, parent, false);
				// Colours, gravity and sizes are set once here and carried by the view through
				// every reuse.
				view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

				holder.dateText = (TextView) view.findViewById(R.id.date);
				holder.dateText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dateText.getLayoutParams().height = height;
				holder.dateText.getLayoutParams().width = width;
				holder.dateText.setGravity(Gravity.CENTER);

				holder.dataAText = (TextView) view.findViewById(R.id.data_a);
				holder.dataAText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataAText.getLayoutParams().height = height;
				holder.dataAText.getLayoutParams().width = width;
				holder.dataAText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				holder.dataBText = (TextView) view.findViewById(R.id.data_b);
				holder.dataBText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataBText.getLayoutParams().height = height;
				holder.dataBText.getLayoutParams().width = width;
				holder.dataBText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				holder.dataCText = (TextView) view.findViewById(R.id.data_c);
				holder.dataCText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataCText.getLayoutParams().height = height;
				holder.dataCText.getLayoutParams().width = width;
				holder.dataCText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				holder.dataDText = (TextView) view.findViewById(R.id.data_d);
				holder.dataDText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataDText.getLayoutParams().height = height;
				holder.dataDText.getLayoutParams().width = width;
				holder.dataDText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				view.setTag(holder);
			}else{
				holder = (LeftViewDownHolder)view.getTag();
			}

			// Recycled rows still hold the previous row's text, so every cell is blanked before it
			// is filled.
			holder.dateText.setText("");
			holder.dataAText.setText("");
			holder.dataBText.setText("");
			holder.dataCText.setText("");
			holder.dataDText.setText("");

			if(productType.equals(TYPE_A)){
				// Text is sized from a base of 14 scaled to the screen width. The fit width is the
				// outer itemWidth, not this adapter's width field.
				final int textSize = UICalculator.getRatioWidth(activity, 14);
				// The date column shows field a, and columns A to D show fields b to e in order.
				UICalculator.setAutoText(holder.dateText, 
						((ADCorpObjectItem)getItem(position)).a, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataAText, 
						((ADCorpObjectItem)getItem(position)).b, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataBText, 
						((ADCorpObjectItem)getItem(position)).c, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataCText, 
						((ADCorpObjectItem)getItem(position)).d, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataDText, 
						((ADCorpObjectItem)getItem(position)).e, itemWidth, textSize);
			}else{
				final int textSize = UICalculator.getRatioWidth(activity, 14);
				
				UICalculator.setAutoText(holder.dateText, 
						((ADCorpObjectItem)getItem(position)).a, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataAText, 
						((ADCorpObjectItem)getItem(position)).b, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataBText, 
						((ADCorpObjectItem)getItem(position)).c, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataCText, 
						((ADCorpObjectItem)getItem(position)).d, itemWidth, textSize);
				UICalculator.setAutoText(holder.dataDText, 
						((ADCorpObjectItem)getItem(position)).e, itemWidth, textSize);
			}

			return view;
		}

	}

	/**
	 * Lists the right-hand columns, where each cell stacks two lines of half the row height. It
	 * uses the same count and period rules as the left-hand adapter.
	 */
	private class RightItemDownAdapter extends BaseAdapter{
		private int width, height, period = 20;
		private ADCorpObject mADCorpObject;
		private String productType = "A0";
		private final String TYPE_A = "A0";
		private final String TYPE_B = "B0";
		// Text color of the lower line in each cell
		private final int DOWN_TEXT_COLOR = 0xff6d7376;

		private RightItemDownAdapter(){
		}

		/**
		 * As on the left, this takes effect only for rows inflated after the call.
		 */
		public void setItemWidthHeight(int width, int height){
			this.width = width;
			this.height = height;
		}

		public void setPeriod(int period){
			this.period = period;
		}

		/**
		 * Must not be null, because getView calls equals on it.
		 */
		public void setProductType(String type){
			this.productType = type;
		}

		/**
		 * Uses the same tabIndex-to-period mapping as the left-hand adapter, so both halves show
		 * the same number of rows.
		 */
		public void setContentData(ADCorpObject adcb){
			this.mADCorpObject = adcb;

			if(tabIndex == 0){
				setPeriod(AfterMarketLegalDiagram.PERIOD[0]);
			}else if(tabIndex == 1){
				setPeriod(AfterMarketLegalDiagram.PERIOD[1]);
			}else if(tabIndex == 2){
				setPeriod(AfterMarketLegalDiagram.PERIOD[2]);
			}else{
				setPeriod(AfterMarketLegalDiagram.PERIOD[3]);
			}
		}

		@Override
		public int getCount(){
			return (mADCorpObject != null && mADCorpObject.item != null) ? ((period >= mADCorpObject.item.size())
					? mADCorpObject.item.size() : period) : 0;
		}

		@Override
		public Object getItem(int position){
			return mADCorpObject.item.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			RightViewDownHolder holder;
			View view = convertView;

			// A reused view must have been inflated here, since its tag is cast to
			// RightViewDownHolder.
			if(view == null){ 
				holder = new RightViewDownHolder();
				view = activity.getLayoutInflater()
						.inflate(R.layout.item_legal_person_right_layout, parent, false);
				view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

				holder.dateLayout = (LinearLayout) view.findViewById(R.id.date);
				holder.dateLayout.getLayoutParams().height = height;
				holder.dateLayout.getLayoutParams().width = width;

				holder.dateUpText = (TextView) view.findViewById(R.id.date_up);
				holder.dateUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				// Integer division, so an odd height loses a pixel. For example, a height of 61
				// gives two lines of 30.
				holder.dateUpText.getLayoutParams().height = height / 2;
				holder.dateUpText.getLayoutParams().width = width;

				holder.dateDownText = (TextView) view.findViewById(R.id.date_down);
				holder.dateDownText.setTextColor(DOWN_TEXT_COLOR);
				holder.dateDownText.getLayoutParams().height = height / 2;
				holder.dateDownText.getLayoutParams().width = width;
				// Set to INVISIBLE rather than GONE, so the lower line still takes up its half of
				// the cell and the upper line stays in place.
				holder.dateDownText.setVisibility(View.INVISIBLE);

				holder.dataALayout = (LinearLayout) view.findViewById(R.id.data_a);
				holder.dataALayout.getLayoutParams().height = height;
				holder.dataALayout.getLayoutParams().width = width;

				holder.dataAUpText = (TextView) view.findViewById(R.id.data_a_up);
				holder.dataAUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataAUpText.getLayoutParams().height = height / 2;
				holder.dataAUpText.getLayoutParams().width = width;

				holder.dataADownText = (TextView) view.findViewById(R.id.data_a_down);
				holder.dataADownText.setTextColor(DOWN_TEXT_COLOR);
				holder.dataADownText.getLayoutParams().height = height / 2;
				holder.dataADownText.getLayoutParams().width = width;

				holder.dataBLayout = (LinearLayout) view.findViewById(R.id.data_b);
				holder.dataBLayout.getLayoutParams().height = height;
				holder.dataBLayout.getLayoutParams().width = width;

				holder.dataBUpText = (TextView) view.findViewById(R.id.data_b_up);
				holder.dataBUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataBUpText.getLayoutParams().height = height / 2;
				holder.dataBUpText.getLayoutParams().width = width;

				holder.dataBDownText = (TextView) view.findViewById(R.id.data_b_down);
				holder.dataBDownText.setTextColor(DOWN_TEXT_COLOR);
				holder.dataBDownText.getLayoutParams().height = height / 2;
				holder.dataBDownText.getLayoutParams().width = width;

				holder.dataCLayout = (LinearLayout) view.findViewById(R.id.data_c);
				holder.dataCLayout.getLayoutParams().height = height;
				holder.dataCLayout.getLayoutParams().width = width;

				holder.dataCUpText = (TextView) view.findViewById(R.id.data_c_up);
				holder.dataCUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataCUpText.getLayoutParams().height = height / 2;
				holder.dataCUpText.getLayoutParams().width = width;

				holder.dataCDownText = (TextView) view.findViewById(R.id.data_c_down);
				holder.dataCDownText.setTextColor(DOWN_TEXT_COLOR);
				holder.dataCDownText.getLayoutParams().height = height / 2;
				holder.dataCDownText.getLayoutParams().width = width;

				holder.dataDLayout = (LinearLayout) view.findViewById(R.id.data_d);
				holder.dataDLayout.getLayoutParams().height = height;
				holder.dataDLayout.getLayoutParams().width = width;

				holder.dataDUpText = (TextView) view.findViewById(R.id.data_d_up);
				holder.dataDUpText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.dataDUpText.getLayoutParams().height = height / 2;
				holder.dataDUpText.getLayoutParams().width = width;

				holder.dataDDownText = (TextView) view.findViewById(R.id.data_d_down);
				holder.dataDDownText.setTextColor(DOWN_TEXT_COLOR);
				holder.dataDDownText.getLayoutParams().height = height / 2;
				holder.dataDDownText.getLayoutParams().width = width;
				// Also INVISIBLE, so this column keeps the same two-line height as the others.
				holder.dataDDownText.setVisibility(View.INVISIBLE);

				view.setTag(holder);
			}else{
				holder = (RightViewDownHolder)view.getTag();
			}

			// All ten lines are cleared so a recycled row never shows stale values, including the
			// hidden lower lines.
			holder.dateUpText.setText("");
			holder.dateDownText.setText("");
			holder.dataAUpText.setText("");
			holder.dataADownText.setText("");
			holder.dataBUpText.setText("");
			holder.dataBDownText.setText("");
			holder.dataCUpText.setText("");
			holder.dataCDownText.setText("");
			holder.dataDUpText.setText("");
			holder.dataDDownText.setText("");

			if(productType.equals(TYPE_A)){
				// The fit width is the outer itemWidth, matching the left-hand list.
				final int textSize = UICalculator.getRatioWidth(activity, 14);
				
				// Both date lines show field a. Columns A to C show pairs (h, i), (j, k) and (l,
				// m), and column D shows f on both lines.
				UICalculator.setAutoText(holder.dateUpText, ((ADCorpObjectItem)getItem(position)).a,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dateDownText, ((ADCorpObjectItem)getItem(position)).a, 
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataAUpText, ((ADCorpObjectItem)getItem(position)).h,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataADownText, ((ADCorpObjectItem)getItem(position)).i,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataBUpText, ((ADCorpObjectItem)getItem(position)).j,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataBDownText, ((ADCorpObjectItem)getItem(position)).k,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataCUpText, ((ADCorpObjectItem)getItem(position)).l,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataCDownText, ((ADCorpObjectItem)getItem(position)).m,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataDUpText, ((ADCorpObjectItem)getItem(position)).f,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataDDownText, ((ADCorpObjectItem)getItem(position)).f,
						itemWidth, textSize);
			}else{
				final int textSize = UICalculator.getRatioWidth(activity, 14);
				
				UICalculator.setAutoText(holder.dateUpText, ((ADCorpObjectItem)getItem(position)).a,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dateDownText, ((ADCorpObjectItem)getItem(position)).a, 
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataAUpText, ((ADCorpObjectItem)getItem(position)).h,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataADownText, ((ADCorpObjectItem)getItem(position)).i,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataBUpText, ((ADCorpObjectItem)getItem(position)).j,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataBDownText, ((ADCorpObjectItem)getItem(position)).k,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataCUpText, ((ADCorpObjectItem)getItem(position)).l,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataCDownText, ((ADCorpObjectItem)getItem(position)).m,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataDUpText, ((ADCorpObjectItem)getItem(position)).f,
						itemWidth, textSize);
				UICalculator.setAutoText(holder.dataDDownText, ((ADCorpObjectItem)getItem(position)).f,
						itemWidth, textSize);
			}

			return view;
		}
	}

}
