package com.drateto.function;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.function.object.IObserver;
import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

/**
 * Fragment that shows one row of ADCorpObject values for the selected left tab, as TextViews
 * inside lefttitle_layout_data. It also receives IObserver callbacks.
 */
public class LegalPerson extends BaseFragment implements IObserver
{
	//Variables
	private int lefttabIndex = 0;
	/**
	 * Number of cells in the row. Only cells 0 to 4 ever get text. In the build pass, a higher
	 * count adds extra TextViews that stay empty.
	 */
	private int leftbottomTitleNum;
	/**
	 * Width in pixels for each cell. It is used both as the LayoutParams width and as the fitting
	 * width passed to setAutoText.
	 */
	private int itemWidth;
	/**
	 * Indexed by tab: element 0 to 3 is the caption in cell 0. The array needs at least four
	 * entries once the fallback tab can be reached.
	 */
	private String [] lefttitlteNames;
	private LinearLayout lefttitle_layout_data;
	
	//Object
	private ADCorpObject mADCorpObject;
	
	/**
	 * Fills the row for the current tab. The first call builds the TextViews and later calls only
	 * rewrite their text. The layout is reused, so switching tabs relabels the same children
	 * instead of adding more.
	 */
	private void updateLeftTitleData()
	{
		// A non-empty layout is taken as already built. The update loops below cast getChildAt(i)
		// to TextView. The layout must therefore hold at least leftbottomTitleNum TextView
		// children, or the cast or the call on a null child throws.
		if(lefttitle_layout_data!=null&&lefttitle_layout_data.getChildCount()>0)
		{
			// Update pass, tab 0. Cell 0 gets the tab caption and cells 1 to 4 get the f, i, d and
			// v fields ending in 2. This field order must match the build pass below, or values
			// land in the wrong columns.
			if(lefttabIndex == 0)
			{
				// This pass has no null check on mADCorpObject, unlike the build pass. The object
				// must already be set before the row exists.
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					if(i==0)
					{
						UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
								lefttitlteNames[0], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						// Null and empty strings both render as "-" so the cell never shows blank.
						// Every field check below follows the same rule.
						if(mADCorpObject.f2!=null&&!mADCorpObject.f2.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.f2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i2!=null&&!mADCorpObject.i2.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.i2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d2!=null&&!mADCorpObject.d2.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.d2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v2!=null&&!mADCorpObject.v2.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.v2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
				}
			}
			else if(lefttabIndex == 1)
			{
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					if(i==0)
					{
						UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
								lefttitlteNames[1], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f6!=null&&!mADCorpObject.f6.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.f6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i6!=null&&!mADCorpObject.i6.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.i6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d6!=null&&!mADCorpObject.d6.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.d6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v6!=null&&!mADCorpObject.v6.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.v6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
				}
			}
			else if(lefttabIndex == 2)
			{
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					if(i==0)
					{
						UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
								lefttitlteNames[2], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f12!=null&&!mADCorpObject.f12.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.f12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i12!=null&&!mADCorpObject.i12.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.i12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d12!=null&&!mADCorpObject.d12.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.d12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v12!=null&&!mADCorpObject.v12.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.v12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
				}
			}
			else
			{
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					if(i==0)
					{
						UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
								lefttitlteNames[3], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f24!=null&&!mADCorpObject.f24.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.f24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i24!=null&&!mADCorpObject.i24.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.i24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d24!=null&&!mADCorpObject.d24.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.d24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v24!=null&&!mADCorpObject.v24.equals(""))
						{
							UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
									mADCorpObject.v24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}	
	        			else
	        			{
	        				UICalculator.setAutoText((TextView)lefttitle_layout_data.getChildAt(i),
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
				}
			}
		}
		else
		{
			// Build pass: without data, nothing is added. The layout stays empty, so the next call
			// tries to build again rather than update.
			if(mADCorpObject == null)
			{
				return;
			}
			
			// Roughly 5 reference units scaled to the screen width. The value is truncated to int
			// because margins and padding take whole pixels.
			int margin = (int)UICalculator.getRatioWidth(context, 5);
			// One params object is shared by every child added below. Each cell gets the same
			// width, full height, vertical margins and centering.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			// Only the top and bottom margins are set. Adjacent cells touch horizontally, so the
			// row width is leftbottomTitleNum times itemWidth. For example, 5 cells at 120 px give
			// a 600 px row.
			params.setMargins(0, margin, 0, margin);
			
			// Build pass, tab 0. The field order here must stay in step with the tab 0 update
			// branch, because updates address cells by position.
			if(lefttabIndex == 0)
			{
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					// A new TextView is created for every index, including ones past 4. This keeps
					// child count equal to leftbottomTitleNum so the update pass can index every
					// cell.
					TextView mTextView = new TextView(context);
					// Value cells are right-aligned so numbers line up. Cell 0 overrides this just
					// below.
					mTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if(i==0)
					{
						// The caption cell is centered instead of right-aligned.
						mTextView.setGravity(Gravity.CENTER);
						UICalculator.setAutoText(mTextView,
								lefttitlteNames[0], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f2!=null&&!mADCorpObject.f2.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.f2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i2!=null&&!mADCorpObject.i2.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.i2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d2!=null&&!mADCorpObject.d2.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.d2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v2!=null&&!mADCorpObject.v2.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.v2, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
						// Only the last value cell gets right padding, which keeps its text off
						// the row's right edge. The padding is set only when the row is built; the
						// update pass leaves it in place.
						mTextView.setPadding(0,0,margin,0);
					}
					// Cells are appended in index order. Child position i therefore matches loop
					// index i in the update pass.
					lefttitle_layout_data.addView(mTextView, params);
				}
			}	
			else if(lefttabIndex == 1)
			{
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					TextView mTextView = new TextView(context);
					mTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if(i==0)
					{
						mTextView.setGravity(Gravity.CENTER);
						UICalculator.setAutoText(mTextView,
								lefttitlteNames[1], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f6!=null&&!mADCorpObject.f6.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.f6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i6!=null&&!mADCorpObject.i6.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.i6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d6!=null&&!mADCorpObject.d6.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.d6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v6!=null&&!mADCorpObject.v6.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.v6, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
						mTextView.setPadding(0,0,margin,0);
					}
					lefttitle_layout_data.addView(mTextView, params);
				}
			}
			else if(lefttabIndex == 2)
			{
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					TextView mTextView = new TextView(context);
					mTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if(i==0)
					{
						mTextView.setGravity(Gravity.CENTER);
						UICalculator.setAutoText(mTextView,
								lefttitlteNames[2], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f12!=null&&!mADCorpObject.f12.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.f12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i12!=null&&!mADCorpObject.i12.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.i12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d12!=null&&!mADCorpObject.d12.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.d12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v12!=null&&!mADCorpObject.v12.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.v12, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
						mTextView.setPadding(0,0,margin,0);
					}
					lefttitle_layout_data.addView(mTextView, params);
				}
			}
			else
			{
				for(int i=0;i<leftbottomTitleNum;i++)
				{
					TextView mTextView = new TextView(context);
					mTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					if(i==0)
					{
						mTextView.setGravity(Gravity.CENTER);
						UICalculator.setAutoText(mTextView,
								lefttitlteNames[3], itemWidth, UICalculator.getRatioWidth(context, 14), 
	        					SkinUtility.getColor(SkinKey.A16));
					}
					else if(i==1)
					{
						if(mADCorpObject.f24!=null&&!mADCorpObject.f24.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.f24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==2)
					{
						if(mADCorpObject.i24!=null&&!mADCorpObject.i24.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.i24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==3)
					{
						if(mADCorpObject.d24!=null&&!mADCorpObject.d24.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.d24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
					}
					else if(i==4)
					{
						if(mADCorpObject.v24!=null&&!mADCorpObject.v24.equals(""))
						{
							UICalculator.setAutoText(mTextView,
									mADCorpObject.v24, itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
						}
	        			else
	        			{
	        				UICalculator.setAutoText(mTextView,
	        						"-", itemWidth, UICalculator.getRatioWidth(context, 14), 
		        					SkinUtility.getColor(SkinKey.A16));
	        			}
						mTextView.setPadding(0,0,margin,0);
					}
					lefttitle_layout_data.addView(mTextView, params);
				}
			}
		}
	}
}
