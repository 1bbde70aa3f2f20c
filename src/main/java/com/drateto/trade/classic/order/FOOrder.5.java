package com.drateto.trade.classic.order;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Fragment for futures and options strategy orders. Two month spinners (M1, M2) and two strike
 * price spinners (P1, P2) are kept consistent by rules from strategyDI.
 */
public class FOOrder extends BaseFragment implements ICallback, IObserver, OrderBidAskAdapter.OnPriceClickListener {

	private View strategyView;

	/**
	 * Strike price lists for each month, keyed by month text with "/" removed. For example, a
	 * spinner item "2024/05" is looked up as "202405".
	 */
	private LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();

	private StrategyDetailInfo strategyDI = null;

	/**
	 * Spinner positions waiting to be applied to P1 and P2. Each price selection callback polls at
	 * most one entry from each queue, after the strategy rules have run, so a queued position
	 * overrides whatever those rules just chose.
	 */
	private Queue<Integer> pick_P1 = new LinkedList<Integer>();
	private Queue<Integer> pick_P2 = new LinkedList<Integer>();

	/**
	 * Month linkage follows strategyDI.getDATE_REL(). setSelection on the other spinner fires this
	 * listener again for that spinner. Each rule only moves the other spinner in a way that
	 * already satisfies it, so the second call makes no further change.
	 */
	private AdapterView.OnItemSelectedListener listen_Spinner_M = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (strategyDI != null) {
				String date = strategyDI.getDATE_REL();
				// Any code other than "01" to "06" applies no month rule, but still refreshes the
				// price list below.
				if (date.equals("00")) {
					// 月份不需連動
				} else if (date.equals("01")) {
					// Rule "01": both months keep the same index.
					if (parent.getId() == R.id.Spinner_M1) {
						// 遠月跟隨近月
						Spinner mSpinner2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
						mSpinner2.setSelection(position);
					} else if (parent.getId() == R.id.Spinner_M2) {
						// 近月跟隨遠月
						Spinner mSpinner1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
						mSpinner1.setSelection(position);
					}
				} else if (date.equals("02")) {
					// Rule "02": the two months must differ. On a clash the other spinner moves to
					// the next index, or to the previous one if the clash is on the last item. For
					// example, with 5 months and both at index 4, the other spinner goes to 3.
					if (parent.getId() == R.id.Spinner_M1) {
						// case3-1 : 近月=遠月時,遠月+1=下月(已是最後則-1)
						Spinner mSpinner2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
						if (position == mSpinner2.getSelectedItemPosition()) {
							SpinnerAdapter ada = mSpinner2.getAdapter();
							int count = ada.getCount();
							if (position + 1 >= count) {
								position = position - 1;
							} else
								position = position + 1;

							mSpinner2.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_M2) {
						// case3-2 : 遠月=近月時,近月+1=下月(已是最後則-1)
						Spinner mSpinner1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
						if (position == mSpinner1.getSelectedItemPosition()) {
							SpinnerAdapter ada = mSpinner1.getAdapter();
							int count = ada.getCount();
							if (position + 1 >= count) {
								position = position - 1;
							} else
								position = position + 1;

							mSpinner1.setSelection(position);
						}
					}
				} else if (date.equals("03")) {
					// Rules "03" and "05" keep M2's index at or below M1's. Rules "04" and "06"
					// keep it at or above M1's. Only the other spinner is pulled level with the
					// one just changed.
					if (parent.getId() == R.id.Spinner_M1) {
						// 近月位置在遠月之前時,遠月=近月
						Spinner mSpinner2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
						if (position < mSpinner2.getSelectedItemPosition()) {
							mSpinner2.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_M2) {
						// 遠月位置在近月之後時,近月=遠月
						Spinner mSpinner1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
						if (position > mSpinner1.getSelectedItemPosition()) {
							mSpinner1.setSelection(position);
						}
					}
				} else if (date.equals("04")) {
					if (parent.getId() == R.id.Spinner_M1) {
						// 近月位置在遠月之後時,遠月=近月
						Spinner mSpinner2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
						if (position > mSpinner2.getSelectedItemPosition()) {
							mSpinner2.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_M2) {
						// 遠月位置在近月之前時,近月=遠月
						Spinner mSpinner1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
						if (position < mSpinner1.getSelectedItemPosition()) {
							mSpinner1.setSelection(position);
						}
					}
				} else if (date.equals("05")) {
					if (parent.getId() == R.id.Spinner_M1) {
						// 近月位置在遠月之前時,遠月=近月
						Spinner mSpinner2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
						if (position < mSpinner2.getSelectedItemPosition()) {
							mSpinner2.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_M2) {
						// 遠月位置在近月之後時,近月=遠月
						Spinner mSpinner1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
						if (position > mSpinner1.getSelectedItemPosition()) {
							mSpinner1.setSelection(position);
						}
					}
				} else if (date.equals("06")) {
					if (parent.getId() == R.id.Spinner_M1) {
						// 近月位置在遠月之後時,遠月=近月
						Spinner mSpinner2 = (Spinner) strategyView.findViewById(R.id.Spinner_M2);
						if (position > mSpinner2.getSelectedItemPosition()) {
							mSpinner2.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_M2) {
						// 遠月位置在近月之前時,近月=遠月
						Spinner mSpinner1 = (Spinner) strategyView.findViewById(R.id.Spinner_M1);
						if (position < mSpinner1.getSelectedItemPosition()) {
							mSpinner1.setSelection(position);
						}
					}
				}
			}

			// 依所選月份更新履約價清單
			if (parent.getId() == R.id.Spinner_M1) {
				// Runs after the linkage above, so it reads the spinner's current selection rather
				// than the callback position. The list is only rebuilt while the price spinner is
				// on screen.
				if (((Spinner) strategyView.findViewById(R.id.Spinner_P1)).isShown()) {
					ArrayAdapter<Object> o_adapter = setupAdapter_Object(fo_o_price.get(((Spinner) strategyView
							.findViewById(R.id.Spinner_M1)).getSelectedItem().toString().replace("/", "")));
					((Spinner) strategyView.findViewById(R.id.Spinner_P1)).setAdapter(o_adapter);
				}
			} else if (parent.getId() == R.id.Spinner_M2) {
				if (((Spinner) strategyView.findViewById(R.id.Spinner_P2)).isShown()) {
					ArrayAdapter<Object> o_adapter = setupAdapter_Object(fo_o_price.get(((Spinner) strategyView
							.findViewById(R.id.Spinner_M2)).getSelectedItem().toString().replace("/", "")));
					((Spinner) strategyView.findViewById(R.id.Spinner_P2)).setAdapter(o_adapter);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Price linkage follows strategyDI.getSTPR_REL(). Prices are compared as BigDecimal parsed
	 * from the item text, so price items must be numeric strings, or the BigDecimal constructor
	 * throws NumberFormatException.
	 */
	private AdapterView.OnItemSelectedListener listen_Spinner_P = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			if (strategyDI != null) {
				String stpr = strategyDI.getSTPR_REL();
				if (stpr.equals("00")) {

				} else if (stpr.equals("01")) {
					// Rule "01": both legs use the same strike. P2 is moved to P1's price if it
					// has it. Otherwise P1 is set back to P2's current price.
					if (parent.getId() == R.id.Spinner_P1) {
						// P2選與P1相同的價格,若無則P1改回P2的價格
						String p1Price = parent.getItemAtPosition(position).toString();
						Spinner p2Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
						for (int i = 0; i < p2Spinner.getCount(); i++) {
							if (p2Spinner.getItemAtPosition(i) != null) {
								String p2Price = p2Spinner.getItemAtPosition(i).toString();
								if (p1Price.equals(p2Price)) {
									p2Spinner.setSelection(i);
									break;
								}
							}
						}
						// Reached when P2 has no item equal to P1's price. If P1 also lacks P2's
						// price, nothing changes.
						if (!p2Spinner.getSelectedItem().toString().equals(p1Price)) {
							String p2Price = p2Spinner.getSelectedItem().toString();
							for (int j = 0; j < parent.getCount(); j++) {
								if (p2Price.equals(parent.getItemAtPosition(j).toString())) {
									parent.setSelection(j);
									break;
								}
							}
						}

					} else if (parent.getId() == R.id.Spinner_P2) {
						// P1選與P2相同的價格,若無則P2改回P1的價格
						String p2Price = parent.getItemAtPosition(position).toString();
						Spinner p1Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
						for (int i = 0; i < p1Spinner.getCount(); i++) {
							if (p1Spinner.getItemAtPosition(i) != null) {
								String p1Price = p1Spinner.getItemAtPosition(i).toString();
								if (p2Price.equals(p1Price)) {
									p1Spinner.setSelection(i);
									break;
								}
							}
						}
						if (!p1Spinner.getSelectedItem().toString().equals(p2Price)) {
							String p1Price = p1Spinner.getSelectedItem().toString();
							for (int j = 0; j < parent.getCount(); j++) {
								if (p1Price.equals(parent.getItemAtPosition(j).toString())) {
									parent.setSelection(j);
									break;
								}
							}
						}

					}

				} else if (stpr.equals("02")) {
					// Rule "02": strikes must differ. On a clash, P2 steps back one index. If that
					// index would be 0 or less, it steps forward one instead. For example, P2 at
					// index 1 goes to 2, not 0, and P2 at index 5 goes to 4.
					if (parent.getId() == R.id.Spinner_P1) {
						// P1=P2時,P2往前移一位,太前則往後移一位
						Spinner p2Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
						if (p2Spinner.getSelectedItem() != null && parent.getItemAtPosition(position).toString().equals(p2Spinner.getSelectedItem().toString())) {
							position = p2Spinner.getSelectedItemPosition();
							position = position - 1;
							if (position <= 0)
								position = p2Spinner.getSelectedItemPosition() + 1;
							p2Spinner.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_P2) {
						// P2=P1時,P1往前移一位,太前則往後移一位
						Spinner p1Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
						if (p1Spinner.getSelectedItem() != null && parent.getItemAtPosition(position).toString().equals(p1Spinner.getSelectedItem().toString())) {
							position = p1Spinner.getSelectedItemPosition();
							position = position - 1;
							if (position <= 0)
								position = p1Spinner.getSelectedItemPosition() + 1;
							p1Spinner.setSelection(position);
						}
					}

				} else if (stpr.equals("03")) {
					// Rule "03": P1's price must be strictly above P2's. P2 is searched toward
					// lower indices for a price below P1. If none is found, P1 moves one index
					// forward.
					if (parent.getId() == R.id.Spinner_P1) {
						// P1<=P2時,P2往前找低於P1的價格;找不到則P1往後移一位
						boolean getFlag = false;
						BigDecimal p1Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p2Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
						if (p2Spinner.getSelectedItem() != null && p1Price.compareTo(new BigDecimal(p2Spinner.getSelectedItem().toString())) <= 0) {
							int selected = p2Spinner.getSelectedItemPosition();
							for (int i = selected - 1; i >= 0; i--) {
								if (p2Spinner.getItemAtPosition(i) != null) {
									BigDecimal p2Price = new BigDecimal(p2Spinner.getItemAtPosition(i).toString());
									if (p1Price.compareTo(p2Price) > 0) {
										selected = i;
										getFlag = true;
										break;
									}
								}
							}
							if (getFlag)
								p2Spinner.setSelection(selected);
							else
								parent.setSelection(position + 1);
						}
					} else if (parent.getId() == R.id.Spinner_P2) {
						// P2>=P1時,P1往後找高於P2的價格;找不到則P2往前移一位
						boolean getFlag = false;
						BigDecimal p2Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p1Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
						if (p1Spinner.getSelectedItem() != null && p2Price.compareTo(new BigDecimal(p1Spinner.getSelectedItem().toString())) >= 0) {
							int selected = p1Spinner.getSelectedItemPosition();
							for (int i = selected + 1; i < p1Spinner.getCount(); i++) {
								if (p1Spinner.getItemAtPosition(i) != null) {
									BigDecimal p1Price = new BigDecimal(p1Spinner.getItemAtPosition(i).toString());
									if (p2Price.compareTo(p1Price) < 0) {
										selected = i;
										getFlag = true;
										break;
									}
								}
							}
							if (getFlag)
								p1Spinner.setSelection(selected);
							else
								parent.setSelection(position - 1);
						}
					}

				} else if (stpr.equals("04")) {
					// Rule "04": P1's price must be strictly below P2's. P2 is searched toward
					// higher indices for a price above P1. If none is found, P1 moves one index
					// back.
					if (parent.getId() == R.id.Spinner_P1) {
						// P1>=P2時,P2往後找高於P1的價格;找不到則P1往前移一位
						boolean getFlag = false;
						BigDecimal p1Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p2Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
						if (p2Spinner.getSelectedItem() != null && p1Price.compareTo(new BigDecimal(p2Spinner.getSelectedItem().toString())) >= 0) {
							int selected = p2Spinner.getSelectedItemPosition();
							for (int i = selected + 1; i < p2Spinner.getCount(); i++) {
								if (p2Spinner.getItemAtPosition(i) != null) {
									BigDecimal p2Price = new BigDecimal(p2Spinner.getItemAtPosition(i).toString());
									if (p1Price.compareTo(p2Price) < 0) {
										selected = i;
										getFlag = true;
										break;
									}
								}
							}
							if (getFlag)
								p2Spinner.setSelection(selected);
							else
								parent.setSelection(position - 1);
						}
					} else if (parent.getId() == R.id.Spinner_P2) {
						// P2<=P1時,P1往前找低於P2的價格;找不到則P2往後移一位
						boolean getFlag = false;
						BigDecimal p2Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p1Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
						if (p1Spinner.getSelectedItem() != null && p2Price.compareTo(new BigDecimal(p1Spinner.getSelectedItem().toString())) <= 0) {
							int selected = p1Spinner.getSelectedItemPosition();
							for (int i = selected - 1; i >= 0; i--) {
								if (p1Spinner.getItemAtPosition(i) != null) {
									BigDecimal p1Price = new BigDecimal(p1Spinner.getItemAtPosition(i).toString());
									if (p2Price.compareTo(p1Price) > 0) {
										selected = i;
										getFlag = true;
										break;
									}
								}
							}
							if (getFlag)
								p1Spinner.setSelection(selected);
							else
								parent.setSelection(position + 1);
						}
					}

				} else if (stpr.equals("05")) {
					// Rule "05": P1 may equal P2 but not be below it. If no lower-index P2 price
					// qualifies, P2 is set again at its current index, so it does not move.
					if (parent.getId() == R.id.Spinner_P1) {
						// P1<P2時,P2往前找不高於P1的價格
						BigDecimal p1Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p2Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
						if (p2Spinner.getSelectedItem() != null && p1Price.compareTo(new BigDecimal(p2Spinner.getSelectedItem().toString())) < 0) {
							position = p2Spinner.getSelectedItemPosition();
							for (int i = position - 1; i >= 0; i--) {
								if (p2Spinner.getItemAtPosition(i) != null) {
									BigDecimal p2Price = new BigDecimal(p2Spinner.getItemAtPosition(i).toString());
									if (p1Price.compareTo(p2Price) >= 0) {
										position = i;
										break;
									}
								}
							}
							p2Spinner.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_P2) {
						// P2>P1時,P1往後找不低於P2的價格
						BigDecimal p2Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p1Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
						if (p1Spinner.getSelectedItem() != null && p2Price.compareTo(new BigDecimal(p1Spinner.getSelectedItem().toString())) > 0) {
							position = p1Spinner.getSelectedItemPosition();
							for (int i = position + 1; i < p1Spinner.getCount(); i++) {
								if (p1Spinner.getItemAtPosition(i) != null) {
									BigDecimal p1Price = new BigDecimal(p1Spinner.getItemAtPosition(i).toString());
									if (p2Price.compareTo(p1Price) <= 0) {
										position = i;
										break;
									}
								}
							}
							p1Spinner.setSelection(position);
						}
					}

				} else if (stpr.equals("06")) {
					// Rule "06": P1 may equal P2 but not be above it. P2 is searched toward higher
					// indices for a price not below P1. If none is found, it stays.
					if (parent.getId() == R.id.Spinner_P1) {
						// P1>P2時,P2往後找不低於P1的價格
						BigDecimal p1Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p2Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P2);
						if (p2Spinner.getSelectedItem() != null && p1Price.compareTo(new BigDecimal(p2Spinner.getSelectedItem().toString())) > 0) {
							position = p2Spinner.getSelectedItemPosition();
							for (int i = position + 1; i < p2Spinner.getCount(); i++) {
								if (p2Spinner.getItemAtPosition(i) != null) {
									BigDecimal p2Price = new BigDecimal(p2Spinner.getItemAtPosition(i).toString());
									if (p1Price.compareTo(p2Price) <= 0) {
										position = i;
										break;
									}
								}
							}
							p2Spinner.setSelection(position);
						}
					} else if (parent.getId() == R.id.Spinner_P2) {
						// P2<P1時,P1往前找不高於P2的價格
						BigDecimal p2Price = new BigDecimal(parent.getItemAtPosition(position).toString());
						Spinner p1Spinner = (Spinner) strategyView.findViewById(R.id.Spinner_P1);
						if (p1Spinner.getSelectedItem() != null && p2Price.compareTo(new BigDecimal(p1Spinner.getSelectedItem().toString())) < 0) {
							position = p1Spinner.getSelectedItemPosition();
							for (int i = position - 1; i >= 0; i--) {
								if (p1Spinner.getItemAtPosition(i) != null) {
									BigDecimal p1Price = new BigDecimal(p1Spinner.getItemAtPosition(i).toString());
									if (p2Price.compareTo(p1Price) >= 0) {
										position = i;
										break;
									}
								}
							}
							p1Spinner.setSelection(position);
						}
					}

				}
			}
			// Applied on every P1 or P2 callback, even when strategyDI is null.
			if (!pick_P1.isEmpty()) {
				((Spinner) strategyView.findViewById(R.id.Spinner_P1)).setSelection(pick_P1.poll());
			}
			if (!pick_P2.isEmpty()) {
				((Spinner) strategyView.findViewById(R.id.Spinner_P2)).setSelection(pick_P2.poll());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

}
