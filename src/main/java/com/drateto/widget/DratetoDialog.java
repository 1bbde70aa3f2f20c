/*
 * Builds and runs the app's standard dialog. Builder collects titles, a message, a custom view or
 * an item list, button labels and listeners. create() then inflates one of two layouts, fills the
 * title area and the content area by fixed precedence, shows or hides each button, and hands the
 * layout to a DratetoDialog. setContentLayout connects the three button views to listener fields
 * on the dialog, and those fields are read only at click time. The stored layout lets
 * create(boolean, boolean) and setTitleContentDescription change views after creation.
 */
package com.drateto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

/**
 * 共用的Dialog：內容用 R.layout.drateto_dialog，按鈕(確定/中間/取消)由 Builder 設定。
 * 按下確定或取消後會自動關閉(確定鍵可用 setDimissOnPositiveButtonClicked(false) 取消自動關閉)，
 * 中間鍵不自動關閉。
 */
public class DratetoDialog extends Dialog
{
	/**
	 * 同步按鈕(DratetoExpandableListViewDialog 的同步自選)的監聽器，所有Dialog共用
	 */
	public static SyncButtononClickListener syncButtonOnClickListener;

	public interface SyncButtononClickListener
	{
		public void onClick(View view);
	}

	/**
	 * Layout given to setContentLayout. It is null until then, so setTitleContentDescription does
	 * nothing before that call.
	 */
	private View contentLayout;
	private DialogInterface.OnClickListener positiveButtonListener;
	private DialogInterface.OnClickListener negativeButtonListener;
	private DialogInterface.OnClickListener neutralButtonListener;
	/**
	 * Only the confirm button reads this flag. The cancel button always dismisses and the center
	 * button never does.
	 */
	private boolean dismissOnPositiveButtonClicked = true;

	public DratetoDialog(Context context)
	{
		super(context, R.style.DratetoDialogStyle);
	}

	public DratetoDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public void setPositiveButtonListener(DialogInterface.OnClickListener listener)
	{
		this.positiveButtonListener = listener;
	}

	public void setNegativeButtonListener(DialogInterface.OnClickListener listener)
	{
		this.negativeButtonListener = listener;
	}

	public void setNeutralButtonListener(DialogInterface.OnClickListener listener)
	{
		this.neutralButtonListener = listener;
	}

	/**
	 * 確定鍵按下後是否關閉Dialog(預設關閉)
	 */
	public void setDimissOnPositiveButtonClicked(boolean dismiss)
	{
		this.dismissOnPositiveButtonClicked = dismiss;
	}

	/**
	 * 設定 Title 的 ContentDescription(自動化測試用)
	 */
	public void setTitleContentDescription(String description)
	{
		// Does nothing when called before setContentLayout or when the layout has no view with
		// this title id.
		if (contentLayout != null && contentLayout.findViewById(R.id.drateto_dialog_title) != null)
			contentLayout.findViewById(R.id.drateto_dialog_title).setContentDescription(description);
	}

	/**
	 * 設定Dialog的內容，並把三個按鈕接到各自的監聽器
	 */
	public void setContentLayout(View layout)
	{
		// Kept so later calls can find views inside it. Each button is wired only if the layout
		// contains it, and the listener setters still take effect when called after this method.
		this.contentLayout = layout;
		View confirm = layout.findViewById(R.id.dialog_button_confirm);
		if (confirm != null)
		{
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// The listener runs before the flag is read, so a listener that calls
					// setDimissOnPositiveButtonClicked(false) during its own call keeps the dialog
					// open.
					if (positiveButtonListener != null)
						positiveButtonListener.onClick(DratetoDialog.this, DialogInterface.BUTTON_POSITIVE);
					if (dismissOnPositiveButtonClicked)
						dismiss();
				}
			});
		}
		View cancel = layout.findViewById(R.id.dialog_button_cancel);
		if (cancel != null)
		{
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if (negativeButtonListener != null)
						negativeButtonListener.onClick(DratetoDialog.this, DialogInterface.BUTTON_NEGATIVE);
					dismiss();
				}
			});
		}
		View center = layout.findViewById(R.id.dialog_button_center);
		if (center != null)
		{
			center.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if (neutralButtonListener != null)
						neutralButtonListener.onClick(DratetoDialog.this, DialogInterface.BUTTON_NEUTRAL);
				}
			});
		}
		setContentView(layout);
	}

	public View getContentLayout()
	{
		return contentLayout;
	}

	public static class Builder
	{
		private Context context;
		private CharSequence title;
		private CharSequence message;
		/**
		 * Custom content view. It is used only when no message is set.
		 */
		private View view_context;
		/**
		 * Item list, used only when neither a message nor a view is set. The dialog adds no
		 * dismiss on item clicks, so the listener must close it if needed.
		 */
		private String[] items;
		private AdapterView.OnItemClickListener itemClickListener;
		/**
		 * 1:單一選擇(標記 position)，其餘只把選單移到 position
		 */
		private int style_2 = 0;
		/**
		 * Item to mark and scroll to in the item list. -1 leaves the list untouched.
		 */
		private int position = -1;

		/**
		 * Empty means unused. setTitle2 and setTitle3 turn null into empty, so create() can call
		 * equals on these without a null check.
		 */
		private String title_2_left = "";
		private String title_2_right = "";
		private String title_3_left = "";
		private String title_3_center = "";
		private String title_3_right = "";

		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener neutralButtonClickListener;
		private DialogInterface.OnCancelListener onCancelListener;
		private DialogInterface.OnKeyListener onKeyListener;
		private boolean cancelable = true;
		/**
		 * Drawable resource drawn left of the plain title. 0 or negative means none, and it is
		 * ignored for two- and three-part titles.
		 */
		private int icon = 0;
		/**
		 * Applied only to the message TextView, not to titles or to the item list.
		 */
		private int Gravity = android.view.Gravity.CENTER;
		/**
		 * 2:新版
		 */
		private int dialog_style = 0;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder(Context context, int action)
		{
			this.context = context;
			// action becomes style_2. A value of 1 turns the item list into a single-choice list.
			this.style_2 = action;
		}

		public Builder setTitle(CharSequence title)
		{
			this.title = title;
			return this;
		}

		public Builder setTitle(int title)
		{
			this.title = context.getText(title);
			return this;
		}

		public Builder setTitle2(String title_2_left, String title_2_right)
		{
			this.title_2_left = title_2_left == null ? "" : title_2_left;
			this.title_2_right = title_2_right == null ? "" : title_2_right;
			return this;
		}

		public Builder setTitle3(String title_3_left, String title_3_center, String title_3_right)
		{
			this.title_3_left = title_3_left == null ? "" : title_3_left;
			this.title_3_center = title_3_center == null ? "" : title_3_center;
			this.title_3_right = title_3_right == null ? "" : title_3_right;
			return this;
		}

		public Builder setIcon(int icon)
		{
			this.icon = icon;
			return this;
		}

		public Builder setMessage(CharSequence message)
		{
			this.message = message;
			return this;
		}

		public Builder setMessage(int message)
		{
			this.message = context.getText(message);
			return this;
		}

		/**
		 * 設定訊息文字對齊方式
		 */
		public Builder setGravity(int gravity)
		{
			this.Gravity = gravity;
			return this;
		}

		public Builder setView(View v)
		{
			this.view_context = v;
			return this;
		}

		public Builder setItems(String[] items, AdapterView.OnItemClickListener listener)
		{
			this.items = items;
			this.itemClickListener = listener;
			return this;
		}

		public Builder setPosition(int position)
		{
			this.position = position;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			// Null text later hides this button. A listener stored without text can never fire,
			// because its button stays hidden.
			this.positiveButtonText = text == null ? null : text.toString();
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
		{
			return setPositiveButton(context.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			this.negativeButtonText = text == null ? null : text.toString();
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
		{
			return setNegativeButton(context.getText(textId), listener);
		}

		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			this.neutralButtonText = text == null ? null : text.toString();
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener)
		{
			return setNeutralButton(context.getText(textId), listener);
		}

		public Builder setCancelable(boolean cancelable)
		{
			this.cancelable = cancelable;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener)
		{
			this.onCancelListener = onCancelListener;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener)
		{
			this.onKeyListener = onKeyListener;
			return this;
		}

		public Builder setStyle(int style)
		{
			this.dialog_style = style;
			return this;
		}

		/**
		 * 建立dialog
		 */
		public Dialog create()
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// create() always builds a DratetoDialog, and create(boolean, boolean) relies on that
			// when it casts the result.
			final DratetoDialog dialog = new DratetoDialog(context, R.style.DratetoDialogStyle);
			View layout;
			// Style 2 picks the v2 layout with title color Z07. Any other value uses the original
			// layout with Z21.
			if (dialog_style == 2)
			{
				layout = inflater.inflate(R.layout.drateto_dialog_v2, null);
				layout.findViewById(R.id.drateto_dialog_layout_title).setBackgroundColor(SkinUtility.getColor(SkinKey.Z07));
			}
			else
			{
				layout = inflater.inflate(R.layout.drateto_dialog, null);
				layout.findViewById(R.id.drateto_dialog_layout_title).setBackgroundColor(SkinUtility.getColor(SkinKey.Z21));
			}

			// Title：兩格 > 三格 > 一般 > 無
			if (!title_2_left.equals("") || !title_2_right.equals(""))
			{
				layout.findViewById(R.id.layout_dialog_title_one).setVisibility(View.GONE);
				layout.findViewById(R.id.layout_dialog_title_two).setVisibility(View.VISIBLE);
				((TextView) layout.findViewById(R.id.drateto_dialog_title2_left)).setText(title_2_left);
				((TextView) layout.findViewById(R.id.drateto_dialog_title2_right)).setText(title_2_right);
			}
			else if (!title_3_left.equals("") || !title_3_center.equals("") || !title_3_right.equals(""))
			{
				layout.findViewById(R.id.layout_dialog_title_one).setVisibility(View.GONE);
				layout.findViewById(R.id.layout_dialog_title_three).setVisibility(View.VISIBLE);
				((TextView) layout.findViewById(R.id.drateto_dialog_title3_left)).setText(title_3_left);
				((TextView) layout.findViewById(R.id.drateto_dialog_title3_center)).setText(title_3_center);
				((TextView) layout.findViewById(R.id.drateto_dialog_title3_right)).setText(title_3_right);
			}
			else if (title != null && title.length() > 0)
			{
				TextView titleView = (TextView) layout.findViewById(R.id.drateto_dialog_title);
				titleView.setText(title);
				// The icon goes left of the text at its intrinsic size.
				if (icon > 0)
					titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			}
			else
			{
				// With no title, the title bar is removed and the content area takes the title
				// background drawable instead.
				layout.findViewById(R.id.drateto_dialog_layout_title).setVisibility(View.GONE);
				layout.findViewById(R.id.drateto_dialog_context).setBackgroundResource(R.drawable.drateto_dialog_title_bg);
			}

			// 內容：訊息 > 自訂View > 選單
			TextView mes = (TextView) layout.findViewById(R.id.drateto_dialog_context_message);
			LinearLayout context_layout = (LinearLayout) layout.findViewById(R.id.drateto_dialog_context);
			// A message wins even if a view or items were also set; those are then never added.
			if (message != null)
			{
				mes.setVisibility(View.VISIBLE);
				mes.setGravity(Gravity);
				mes.setText(message);
			}
			else if (view_context != null)
			{
				mes.setVisibility(View.GONE);
				// A View can have only one parent and addView throws if it already has one, so a
				// view reused from another dialog is detached first.
				if (view_context.getParent() instanceof ViewGroup)
					((ViewGroup) view_context.getParent()).removeView(view_context);
				context_layout.addView(view_context, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			else if (items != null)
			{
				mes.setVisibility(View.GONE);
				ListView list_view = new ListView(context);
				list_view.setAdapter(new ArrayAdapter<String>(context,
						style_2 == 1 ? R.layout.list_item_single_choice_view : R.layout.drateto_dialog_listview_item, items));
				// A single item gets no custom divider, though the divider height of 1 is still
				// applied.
				if (items.length > 1)
					list_view.setDivider(new ColorDrawable(context.getResources().getColor(R.color.DIALOG_DIVIDER_COLOR)));
				list_view.setDividerHeight(1);
				list_view.setContentDescription("ListView");
				// Only single-choice lists mark the item as checked. setSelection below scrolls to
				// it for both styles, so position 5 in a 20-item list brings item 5 into view
				// either way.
				if (style_2 == 1)
				{
					list_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					if (position >= 0)
						list_view.setItemChecked(position, true);
				}
				if (position >= 0)
					list_view.setSelection(position);
				if (itemClickListener != null)
					list_view.setOnItemClickListener(itemClickListener);
				// The list width is 0.8 times UICalculator.getWidth(context), so 1080 px gives 864
				// px. Its height wraps the content.
				context_layout.addView(list_view, new ViewGroup.LayoutParams((int) (UICalculator.getWidth(context) * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			dialog.setCancelable(cancelable);
			// Touch-outside cancelling is turned on only for cancelable dialogs; otherwise it is
			// left untouched.
			if (cancelable)
				dialog.setCanceledOnTouchOutside(true);
			if (onCancelListener != null)
				dialog.setOnCancelListener(onCancelListener);
			if (onKeyListener != null)
				dialog.setOnKeyListener(onKeyListener);

			// Confirm and cancel take the W03 and W05 skin backgrounds. The center button keeps
			// its layout background.
			setButton(layout, R.id.dialog_button_confirm, positiveButtonText, SkinKey.W03);
			setButton(layout, R.id.dialog_button_cancel, negativeButtonText, SkinKey.W05);
			setButton(layout, R.id.dialog_button_center, neutralButtonText, null);
			// The second divider goes with the center button and is shown only when that button
			// has text.
			layout.findViewById(R.id.dialog_button_divider2).setVisibility(neutralButtonText != null ? View.VISIBLE : View.GONE);
			// With no button text at all, the whole button bar and the divider above it are
			// hidden.
			if (positiveButtonText == null && negativeButtonText == null && neutralButtonText == null)
			{
				layout.findViewById(R.id.drateto_dialog_context_divider).setVisibility(View.GONE);
				layout.findViewById(R.id.drateto_dialog_layout_button).setVisibility(View.GONE);
			}
			dialog.setPositiveButtonListener(positiveButtonClickListener);
			dialog.setNegativeButtonListener(negativeButtonClickListener);
			dialog.setNeutralButtonListener(neutralButtonClickListener);
			// Last step: connects the buttons to the listeners just set and makes the layout the
			// dialog's content.
			dialog.setContentLayout(layout);
			return dialog;
		}

		/**
		 * 建立下單確認的dialog：isOrder 時標題列依買(紅)賣(綠)上色
		 */
		public Dialog create(boolean isOrder, boolean isBuy)
		{
			// The title color is changed after create(), replacing the skin color. When isOrder is
			// false the dialog comes back unchanged.
			DratetoDialog dialog = (DratetoDialog) create();
			if (isOrder)
				dialog.getContentLayout().findViewById(R.id.drateto_dialog_layout_title).setBackgroundColor(
						context.getResources().getColor(isBuy ? R.color.drateto_dialog_title_buy : R.color.drateto_dialog_title_sell));
			return dialog;
		}

		private void setButton(View layout, int id, String text, String skinKey)
		{
			Button button = (Button) layout.findViewById(id);
			// A null label is how an unused button is hidden. An empty string still shows the
			// button.
			if (text == null)
			{
				button.setVisibility(View.GONE);
				return;
			}
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			if (skinKey != null)	// W 類的 SkinKey 是按鈕背景的 drawable
				button.setBackgroundResource(SkinUtility.getColor(skinKey));
		}

		public Dialog show()
		{
			// Builds a new dialog on every call, so calling show() twice opens two dialogs.
			Dialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
