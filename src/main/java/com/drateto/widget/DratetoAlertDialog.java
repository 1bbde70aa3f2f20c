/*
 * Builds a styled alert dialog from an inflated layout with a title row, a message or custom
 * content area, and up to two buttons. Callers chain Builder setters to record text, listeners,
 * sizes, colours and backgrounds, then call create, which reads them all at once, so setters
 * called after create do not change a dialog already built. create sizes every piece from the
 * screen width through UICalculator: getRatioWidth turns the unscaled sizes and margins into
 * pixels, and setAutoText fits text into a given width. The window is as wide as the screen minus
 * the scaled total dialog margin, and its height wraps the content.
 */
package com.drateto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.utility.UICalculator;

/**
 * Instances are normally obtained from Builder.create, which applies the custom dialog style and
 * sizes the window; the two constructors only forward to Dialog.
 */
public class DratetoAlertDialog extends Dialog	// 自行定義的Dialog，主要設定其預設長寬，並可以透過Builder進一步設定樣式
{
	private static final String TAG = "DratetoAlertDialog";
	
	// Color
	private final static int COLOR_BLACK = Color.BLACK;
	/**
	 * By default, title and message text is white and button text is black, drawn over the dark
	 * header and light backgrounds below.
	 */
	private final static int COLOR_WHITE = Color.WHITE;
	
	// Background
	private final static int ID_BLACK = android.R.drawable.dark_header;
	/**
	 * Framework drawable ids used as defaults; the Builder copies them into its own fields so each
	 * one can be replaced per dialog.
	 */
	private final static int ID_WHITE = android.R.drawable.screen_background_light_transparent;
	private final static int ID_BUTTON = android.R.drawable.btn_default_small;
	
	// Ratio
	private final static int RATIO_SINGLE_BUTTON = 3;	// 只有單個Button時的除數
	/**
	 * With one button, its width is screen width / 3, so 720 px gives 240 px; with two buttons,
	 * the scaled dialog width is halved before the button margin is taken off.
	 */
	private final static int RATIO_DOUBLE_BUTTON = 2;	// 只有兩個Button時的除數
	
	// Margin
	private final static int MARGIN_DIALOG = 40;	// 上方Dialog的總Margin
	/**
	 * Both margins are unscaled units that create passes through getRatioWidth; the dialog margin
	 * is taken off the screen width for the window, and the button margin is subtracted from each
	 * of the two buttons.
	 */
	private final static int MARGIN_BUTTON = 10;	// 兩個按鈕之間的Margin
	
	/**
	 * create uses this constructor with R.style.DratetoDialogStyle.
	 */
	public DratetoAlertDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public DratetoAlertDialog(Context context)
	{
		super(context);
	}
	
	/**
	 * Sets the window layout in pixels or LayoutParams constants; create passes WRAP_CONTENT as
	 * the height so the dialog grows with its content.
	 */
	public static void setDialogWidthAndHeight(Activity activity, Dialog dialog, int DialogWidth, int dialogHeight)	// 動態設置Android的Dialog長寬
	{
		dialog.getWindow().setLayout(DialogWidth, dialogHeight);
	}
	
	/**
	 * Holds every option, each defaulting to the constants above; each setter overwrites one field
	 * and returns this for chaining, and values are only used when create runs.
	 */
	public static class Builder	// DratetoDialog的Builder(一般都會兩個Button, 或是一個內容View)
	{
		private final int DEFAULT_TITLE_TEXT_SIZE = 18;
		private final int DEFAULT_MESSAGE_TEXT_SIZE = 16;
		private final int DEFAULT_BUTTON_TEXT_SIZE = 12;
		/**
		 * Text sizes and the icon edge are unscaled units; create converts each through
		 * getRatioWidth before use.
		 */
		private final int DEFAULT_ICON_EDGE_LENGTH = 18;	// Icon的邊長
		
		// Color
		private final int DEFAULT_TITLE_TEXT_COLOR = COLOR_WHITE;
		private final int DEFAULT_MESSAGE_TEXT_COLOR = COLOR_WHITE;
		private final int DEFAULT_BUTTON_TEXT_COLOR = COLOR_BLACK;	// Button的文字Color的預設值
		
		// Background
		private final int DEFAULT_TITLE_BACKGROUND = ID_BLACK;	// Title的背景預設值
		private final int DEFAULT_MESSAGE_BACKGROUND = ID_BLACK;	// Message的背景預設值
		private final int DEFAULT_BUTTON_LAYOUT_BACKGROUND = ID_WHITE;	// Button的Layout的背景預設值
		private final int DEFAULT_BUTTON_BACKGROUND = ID_BUTTON;	// Button的背景預設值
		
		// Ratio
		private final int DEFAULT_SINGLE_BUTTON_RATIO_WIDTH = RATIO_SINGLE_BUTTON;	// 只有單個Button時的Ratio預設值
		private final int DEFAULT_DOUBLE_BUTTON_RATIO_WIDTH = RATIO_DOUBLE_BUTTON;	// 只有兩個Button時的Ratio預設值
		
		// Margin
		private final int DEFAULT_TOTAL_DIALOG_MARGIN = MARGIN_DIALOG;	// 總Margin
		private final int DEFAULT_TOTAL_BUTTON_MARGIN = MARGIN_BUTTON;	// 兩個按鈕之間保留的Margin
		
		/**
		 * Used for string lookup in the int setters and, cast to Activity, for every measurement
		 * in create, so it must be an Activity.
		 */
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		
		private int titleTextSize = DEFAULT_TITLE_TEXT_SIZE;	// Title的文字大小
		private int titleTextColor = DEFAULT_TITLE_TEXT_COLOR;	// Title的文字顏色
		
		private int messageTextSize = DEFAULT_MESSAGE_TEXT_SIZE;	// Message的文字大小
		private int messageTextColor = DEFAULT_MESSAGE_TEXT_COLOR;	// Message的文字顏色
		
		private int buttonTextSize = DEFAULT_BUTTON_TEXT_SIZE;	// Button的文字大小
		private int buttonTextColor = DEFAULT_BUTTON_TEXT_COLOR;	// Button的文字顏色
		
		private int iconSize = DEFAULT_ICON_EDGE_LENGTH;	// Icon的邊長
		/**
		 * Either listener may be null; the button is then still shown if its text is set, but this
		 * builder gives it no click handler.
		 */
		private android.content.DialogInterface.OnClickListener positiveButtonClickListener;
		private android.content.DialogInterface.OnClickListener negativeButtonClickListener;
		
		private int totalDialogMargin = DEFAULT_TOTAL_DIALOG_MARGIN;
		private int totalButtonMargin = DEFAULT_TOTAL_BUTTON_MARGIN;
		
		private int singleButtonRatio = DEFAULT_SINGLE_BUTTON_RATIO_WIDTH;
		private int doubleButtonRatio = DEFAULT_DOUBLE_BUTTON_RATIO_WIDTH;
		
		/**
		 * 0 means no icon, because 0 is never a valid resource id; create then hides the icon
		 * view.
		 */
		private int icon = 0;	// 圖標
		/**
		 * create applies only a false value, since a Dialog is cancelable by default.
		 */
		private boolean canCelable = true;
		
		// Background
		private int titleBackground = DEFAULT_TITLE_BACKGROUND;	// Title的背景
		private int messageBackground = DEFAULT_MESSAGE_BACKGROUND;	// Message的背景
		private int buttonLayoutBackground = DEFAULT_BUTTON_LAYOUT_BACKGROUND;	// Button的Layout的背景
		private int buttonBackground = DEFAULT_BUTTON_BACKGROUND;	// Button的背景
		
		public Builder(Context context)
		{
			this.context = context;
		}
		
		public Builder setTitle(int title)
		{
			// The resource text is looked up at once and cast to String.
			this.title = (String)context.getText(title);
			return this;
		}
		
		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}
		
		public Builder setIcon(int drawable)
		{
			this.icon = drawable;
			return this;
		}
		
		public Builder setIconSize(int length)
		{
			this.iconSize = length;
			return this;
		}

		public Builder setMessage(int message)
		{
			this.message = (String)context.getText(message);
			return this;
		}
		
		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}
		
		/**
		 * Used only when no message is set; a message always takes precedence over the content
		 * view.
		 */
		public Builder setContentView(View v)
		{
			this.contentView = v;
			return this;
		}
		
		// 設置確定按鈕與其執行響應
		public Builder setPositiveButton(int positiveButtonText, final android.content.DialogInterface.OnClickListener listener)
		{
			this.positiveButtonText = (String)context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}
		
		public Builder setPositiveButton(String positiveButtonText, final android.content.DialogInterface.OnClickListener listener)
		{
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}
		
		// 設置取消按鈕與其執行響應
		public Builder setNegativeButton(int negativeButtonText, final android.content.DialogInterface.OnClickListener listener)
		{
			this.negativeButtonText = (String)context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(String negativeButtonText, final android.content.DialogInterface.OnClickListener listener)
		{
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		public Builder setCancelable(boolean canCelable)
		{
			this.canCelable = canCelable;
			return this;
		}
		
		public Builder setTitleTextSize(int size)
		{
			this.titleTextSize = size;
			return this;
		}
		
		public Builder setMessageTextSize(int size)
		{
			this.messageTextSize = size;
			return this;
		}
		
		public Builder setButtonTextSize(int size)
		{
			this.buttonTextSize = size;
			return this;
		}
		
		public Builder setTitleTextColor(int color)
		{
			this.titleTextColor = color;
			return this;
		}
		
		public Builder setMessageTextColor(int color)
		{
			this.messageTextColor = color;
			return this;
		}
		
		public Builder setButtonTextColor(int textColor)
		{
			this.buttonTextColor = textColor;
			return this;
		}
		
		public Builder setTotalDialogMargin(int margin)
		{
			this.totalDialogMargin = margin;
			return this;
		}
		
		public Builder setTotalButtonMargin(int margin)
		{
			this.totalButtonMargin = margin;
			return this;
		}
		
		/**
		 * Must not be 0, because create divides the screen width by it as an int.
		 */
		public Builder setSingleButtonRatio(int ratio)
		{
			this.singleButtonRatio = ratio;
			return this;
		}
		
		public Builder setDoubleButtonRatio(int ratio)
		{
			this.doubleButtonRatio = ratio;
			return this;
		}
		
		// 設置Background
		public Builder setTitleBackground(int id)
		{
			this.titleBackground = id;
			return this;
		}

		public Builder setMessageBackground(int id)
		{
			this.messageBackground = id;
			return this;
		}
		
		public Builder setButtonLayoutBackground(int id)
		{
			this.buttonLayoutBackground = id;
			return this;
		}
		
		public Builder setButtonBackground(int id)
		{
			this.buttonBackground = id;
			return this;
		}
		
		// 創建Dialog
		public DratetoAlertDialog create()
		{
			// Every call inflates a fresh layout and builds a new dialog; each measurement below
			// casts the context to Activity.
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			final DratetoAlertDialog dialog = new DratetoAlertDialog(context, R.style.DratetoDialogStyle);	// 宣告Dialog，並套用自訂主題
			final View layout = inflater.inflate(R.layout.drateto_alert_dialog, null);
			// The layout is attached with wrap-content params; the window width is set near the
			// end.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (icon != 0)	// 有Icon時設定其圖片與大小
			{
				((ImageView)layout.findViewById(R.id.icon)).setBackgroundResource(icon);	// 設定Icon的圖片
				((ImageView)layout.findViewById(R.id.icon)).getLayoutParams().height = (int)UICalculator.getRatioWidth((Activity)context, iconSize, true);
				((ImageView)layout.findViewById(R.id.icon)).getLayoutParams().width = (int)UICalculator.getRatioWidth((Activity)context, iconSize, true);
				// The title is fitted to the screen width less the raw iconSize; with no icon, the
				// full screen width is used.
				UICalculator.setAutoText((TextView)layout.findViewById(R.id.title), title, (int)UICalculator.getWidth((Activity)context) - iconSize,
						UICalculator.getRatioWidth((Activity)context, titleTextSize), titleTextColor);	// Title的Text自適應
			} else {
				(layout.findViewById(R.id.icon)).setVisibility(View.GONE);	// 隱藏Icon
				UICalculator.setAutoText((TextView)layout.findViewById(R.id.title), title, (int)UICalculator.getWidth((Activity)context),
						UICalculator.getRatioWidth((Activity)context, titleTextSize), titleTextColor);	// Title的Text自適應
			}
			
			// A null text hides the button entirely, and any listener for it is then ignored.
			if (positiveButtonText != null)	// 有positiveButton, 可自行設定寬度
			{
				((Button)layout.findViewById(R.id.positiveButton)).setBackgroundResource(buttonBackground);
				if (positiveButtonClickListener != null)	// 指定有按下按鈕的監聽器, 就設置點擊一次則執行一次onClick
				{
					((Button)layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v)
						{
							// The click does not dismiss the dialog here; the listener receives
							// the dialog and BUTTON_POSITIVE so it can.
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}
			
			if (negativeButtonText != null)	// 有negativeButton, 可自行設定寬度
			{
				((Button)layout.findViewById(R.id.negativeButton)).setBackgroundResource(buttonBackground);
				if (negativeButtonClickListener != null)	// 指定有按下按鈕的監聽器, 就設置點擊一次則執行一次onClick
					((Button)layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v)
						{
							// Same as the positive button, but with BUTTON_NEGATIVE.
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			
			// True when exactly one of the two texts is set; when neither is set, no button sizing
			// happens.
			if ((positiveButtonText != null && negativeButtonText == null) || (positiveButtonText == null && negativeButtonText != null))	// Button的個數只有一個時的處理
			{
				if (positiveButtonText != null)	// 只有positiveButton, 設置其自適應的文字
				{
					// Both the text-fit width and the button width are screen width /
					// singleButtonRatio, for example 720 / 3 = 240 px.
					UICalculator.setAutoText((Button)layout.findViewById(R.id.positiveButton), positiveButtonText,
						(int)(UICalculator.getWidth((Activity)context) / singleButtonRatio), UICalculator.getRatioWidth((Activity)context, buttonTextSize), buttonTextColor);
					((Button)layout.findViewById(R.id.positiveButton)).getLayoutParams().width = (int)UICalculator.getWidth((Activity)context) / singleButtonRatio;
				} else if (negativeButtonText != null) { // 只有negativeButton, 設置其自適應的文字
					UICalculator.setAutoText((Button)layout.findViewById(R.id.negativeButton), negativeButtonText,
						(int)(UICalculator.getWidth((Activity)context) / singleButtonRatio), UICalculator.getRatioWidth((Activity)context, buttonTextSize), buttonTextColor);
					((Button)layout.findViewById(R.id.negativeButton)).getLayoutParams().width = (int)UICalculator.getWidth((Activity)context) / singleButtonRatio;
				}
			} else if (positiveButtonText != null && negativeButtonText != null) {	// Button的個數有兩個時的處理
				// Example: with a screen width of 720 and scaled margins of 40 and 10,
				// totalDialogWidth is 680 and each button is 680 / 2 - 10 = 330 px, while the text
				// is fitted to 720 / 2 = 360.
				final int totalDialogWidth = (int)(UICalculator.getWidth((Activity)context) - UICalculator.getRatioWidth((Activity)context, totalDialogMargin));
				final int totalMargin = (int)(UICalculator.getRatioWidth((Activity)context, totalButtonMargin));
				
				UICalculator.setAutoText((Button)layout.findViewById(R.id.positiveButton), positiveButtonText,
					(int)(UICalculator.getWidth((Activity)context) / doubleButtonRatio), UICalculator.getRatioWidth((Activity)context, buttonTextSize, true), buttonTextColor);
				((Button)layout.findViewById(R.id.positiveButton)).getLayoutParams().width = totalDialogWidth / doubleButtonRatio - totalMargin;

				UICalculator.setAutoText((Button)layout.findViewById(R.id.negativeButton), negativeButtonText,
					(int)(UICalculator.getWidth((Activity)context) / doubleButtonRatio), UICalculator.getRatioWidth((Activity)context, buttonTextSize, true), buttonTextColor);
				((Button)layout.findViewById(R.id.negativeButton)).getLayoutParams().width = totalDialogWidth / doubleButtonRatio - totalMargin;
			}
			
			// setAutoText is called with an empty string for size and colour, and the real message
			// is set afterwards with setText; when both message and contentView are null, the
			// message area stays as inflated.
			if (message != null)	// Message的處理
			{
				UICalculator.setAutoText((TextView)layout.findViewById(R.id.message), "",
					(int)UICalculator.getWidth((Activity)context), UICalculator.getRatioWidth((Activity)context, messageTextSize), messageTextColor);
				((TextView)layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout)layout.findViewById(R.id.message_layout)).removeAllViews();
				((LinearLayout)layout.findViewById(R.id.message_layout)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			
			((LinearLayout)layout.findViewById(R.id.title_layout)).setBackgroundResource(titleBackground);	// 設置Title的Background
			((LinearLayout)layout.findViewById(R.id.message_layout)).setBackgroundResource(messageBackground);	// 設置Message的Background
			((LinearLayout)layout.findViewById(R.id.button_layout)).setBackgroundResource(buttonLayoutBackground);	// 設置Button的Layout的Background
			
			// The window width is the same screen width minus the scaled total dialog margin that
			// the two-button case splits.
			DratetoAlertDialog.setDialogWidthAndHeight((Activity)context, dialog, (int)(UICalculator.getWidth((Activity)context) - UICalculator.getRatioWidth((Activity)context, totalDialogMargin)), ViewGroup.LayoutParams.WRAP_CONTENT);
			if (!canCelable)
				dialog.setCancelable(canCelable);
			// The layout changed by all the lookups above becomes the dialog content before it is
			// returned.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
