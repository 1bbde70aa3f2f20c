/*
 * Shows confirmation dialogs and then hands control to another installed app, an app-store page or
 * a web URL. Most entry points build an AlertDialog whose negative button does nothing and whose
 * positive button starts an Intent. Message text comes from ACCInfo message keys or from literal
 * strings. When a target package has no launch intent, the flow falls back to that package's store
 * page, and startOpenWebView is the common exit for URL-only cases. The class holds no state;
 * ACCInfo supplies the messages and the product ID that changes wording and extras in OpenAPP.
 */
package com.drateto.securities.utility;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;

public class SecuritiesMenuHelper
{
    private SecuritiesMenuHelper()
    {
    }

    /**
     * Shorthand for the six-argument OpenAPP with empty id and key; those values reach the intent
     * only when putIds is true.
     */
    public static void OpenAPP(Context context, String appName, String packageName, boolean putIds)
    {
        OpenAPP(context, appName, packageName, putIds, "", "");
    }

    /**
     * Opens a fixed page through startOpenWebView. callCheckCharg reaches it either directly or
     * after its notice dialog is confirmed.
     */
    private static void ShowCAPFB(Context context)
    {
        startOpenWebView(context, "http://www.facebook.com/ExampleBrokerPage");
    }

    /**
     * type selects one of four pairs of message key and target package: A, B, C or D. Any other
     * value yields an empty message and a positive button that does nothing. type must be non-null
     * because equals is called on it.
     */
    public static void ShowMLS(final Context context, final String type)
    {
        String message = "";
        ACCInfo.getInstance();
        if (type.equals("A"))
            message = ACCInfo.getMessage("MLS_APP_SWITCH_MSG1");
        else if (type.equals("B"))
            message = ACCInfo.getMessage("MLS_APP_SWITCH_MSG2");
        else if (type.equals("C"))
            message = ACCInfo.getMessage("MLS_APP_SWITCH_MSG3");
        else if (type.equals("D"))
            message = ACCInfo.getMessage("MLS_APP_SWITCH_MSG4");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("切換確認");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The same type chain is evaluated again at click time. callApp launches the
                // package if it has a launch intent, otherwise it opens the package's store URL.
                if (type.equals("A"))
                {
                    SecuritiesMenuHelper.callApp(context, "com.willmobile.mobilebank.skb", "https://play.google.com/store/apps/details?id=com.willmobile.mobilebank.skb");
                }
                else if (type.equals("B"))
                {
                    SecuritiesMenuHelper.callApp(context, "com.willmobile.mobilebank.skbbank", "https://play.google.com/store/apps/details?id=com.willmobile.mobilebank.skbbank");
                }
                else if (type.equals("C"))
                {
                    SecuritiesMenuHelper.callApp(context, "com.masterlink.finapp", "https://play.google.com/store/apps/details?id=com.masterlink.finapp");
                }
                else if (type.equals("D"))
                {
                    SecuritiesMenuHelper.callApp(context, "com.willmobile.mobilebank.sklclimb", "https://play.google.com/store/apps/details?id=com.willmobile.mobilebank.sklclimb");
                }
            }
        });
        builder.show();
    }

    /**
     * Unlike ShowMLS, this addresses the main activity by explicit class name rather than asking
     * the package manager for a launch intent.
     */
    public static void ShowMLSA(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("切換確認");
        ACCInfo.getInstance();
        builder.setMessage(ACCInfo.getMessage("MLS_APP_SWITCH_MSG1"));
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    Intent mainIntent = new Intent("android.intent.action.MAIN");
                    mainIntent.setClassName("com.willmobile.mobilebank.skb", "com.willmobile.mobilebank.skb.MainActivity");
                    context.startActivity(mainIntent);
                    return;
                }
                catch (Exception launchException)
                {
                    // Any failure to start the explicit activity, such as the app not being
                    // installed, falls through to the store page. If that also fails, a notice
                    // asks the user to check that the store app is installed.
                    try
                    {
                        Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.willmobile.mobilebank.skb");
                        Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
                        context.startActivity(marketIntent);
                        return;
                    }
                    catch (Exception marketException)
                    {
                        SecuritiesMenuHelper.showAlertDialog(context, "請確認已安裝Market APP");
                        marketException.printStackTrace();
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Same flow as ShowMLSA, but for the second package and the message key MLS_APP_SWITCH_MSG2.
     */
    public static void ShowMLSB(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("切換確認");
        ACCInfo.getInstance();
        builder.setMessage(ACCInfo.getMessage("MLS_APP_SWITCH_MSG2"));
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    Intent mainIntent = new Intent("android.intent.action.MAIN");
                    mainIntent.setClassName("com.willmobile.mobilebank.skbbank", "com.willmobile.mobilebank.skbbank.MainActivity");
                    context.startActivity(mainIntent);
                    return;
                }
                catch (Exception launchException)
                {
                    try
                    {
                        Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.willmobile.mobilebank.skbbank");
                        Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
                        context.startActivity(marketIntent);
                        return;
                    }
                    catch (Exception marketException)
                    {
                        SecuritiesMenuHelper.showAlertDialog(context, "請確認已安裝Market APP");
                        marketException.printStackTrace();
                    }
                }
            }
        });
        builder.show();
    }

    public static void ShowMessageAlert(Context context, String message)
    {
        // The message is shown in a TextView with an auto-link mask, so matching parts of the text
        // become tappable. The dialog can be cancelled with back as well as with its button.
        TextView textView = new TextView(context);
        textView.setAutoLinkMask(4);
        textView.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textView).setTitle("提示訊息").setCancelable(true).setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Confirms before leaving for url. The prompt always comes from the MLS_URL_SWITCH_MSG key,
     * and confirming hands url to a VIEW intent.
     */
    public static void UrlMLS(final Context context, String name, final String url)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ACCInfo.getInstance();
        builder.setTitle("切換確認");
        builder.setMessage(ACCInfo.getMessage("MLS_URL_SWITCH_MSG"));
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
        });
        builder.show();
    }

    /**
     * Launches packageName with an APSOURCE=cloud extra when the package manager returns a launch
     * intent for it. When that lookup returns null, or starting the intent throws
     * ActivityNotFoundException, control falls through to viewing url. The final startActivity
     * sits outside the try, so a failure there reaches the caller.
     */
    public static void callApp(Context context, String packageName, String url)
    {
        try
        {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null)
            {
                launchIntent.putExtra("APSOURCE", "cloud");
                context.startActivity(launchIntent);
                return;
            }
        }
        catch (ActivityNotFoundException exception)
        {
            exception.printStackTrace();
        }
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    /**
     * Like callApp, but asks first. installedMessage is shown when a launch intent exists, and
     * confirming starts it with APSOURCE=cloud. Otherwise notInstalledMessage is shown, and
     * confirming views url. Cancelling either dialog does nothing.
     */
    public static void callApp2(final Context context, final String packageName, final String url, String installedMessage, String notInstalledMessage)
    {
        try
        {
            final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null)
            {
                AlertDialog.Builder launchBuilder = new AlertDialog.Builder(context);
                launchBuilder.setTitle("切換確認");
                launchBuilder.setMessage(installedMessage);
                launchBuilder.setCancelable(false);
                launchBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                launchBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The extra is added only when the user confirms, on the intent captured
                        // when the dialog was built.
                        launchIntent.putExtra("APSOURCE", "cloud");
                        context.startActivity(launchIntent);
                    }
                });
                launchBuilder.show();
                return;
            }
            AlertDialog.Builder marketBuilder = new AlertDialog.Builder(context);
            marketBuilder.setTitle("切換確認");
            marketBuilder.setMessage(notInstalledMessage);
            marketBuilder.setCancelable(false);
            marketBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            marketBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }
            });
            marketBuilder.show();
            return;
        }
        catch (ActivityNotFoundException exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * With showCharge true, a notice built from ACCInfo messages must be confirmed before
     * ShowCAPFB runs; OK proceeds, while CANCEL or back dismisses. With false, the page opens at
     * once.
     */
    public static void callCheckCharg(final Context context, boolean showCharge)
    {
        ACCInfo.getInstance();
        if (showCharge)
        {
            new AlertDialog.Builder(context).setIcon(17301543).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(ACCInfo.getMessage("TO_SAY_CHARGE")).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    SecuritiesMenuHelper.ShowCAPFB(context);
                }
            }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    dialog.dismiss();
                }
            }).show();
            return;
        }
        ShowCAPFB(context);
    }

    /**
     * When siteName is non-empty, the message names it through the instance getMessage overload;
     * otherwise it uses the generic OPEN_EXT_WEB_MSG text. Confirming calls startOpenWebView with
     * url.
     */
    public static void openWebView(final Context context, final String url, String title, String siteName)
    {
        String message;
        ACCInfo accInfo = ACCInfo.getInstance();
        if (!TextUtils.isEmpty(siteName))
            message = accInfo.getMessage("MSG_OPEN_EXTERNAL_WEBVIEW", siteName);
        else
            message = ACCInfo.getMessage("OPEN_EXT_WEB_MSG");
        new AlertDialog.Builder(context).setIcon(17301543).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(message).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                SecuritiesMenuHelper.startOpenWebView(context, url);
            }
        }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Single-button notice, used when even the store page cannot be opened.
     */
    private static void showAlertDialog(Context context, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("通知").setMessage(message).setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Opens a fixed page through startOpenWebView with no confirmation dialog.
     */
    public static void showICCInfo(Context context)
    {
        startOpenWebView(context, "http://www.trust-portal.example/html/front/bin/home.phtml");
    }

    public static void showICCPerformance(Context context)
    {
        startOpenWebView(context, "http://10.99.0.4/pdaweb/ICC/RPT_ICC.asp");
    }

    /**
     * Common exit for opening URLs: whatever activity handles a VIEW intent for url receives it.
     * No confirmation is shown here, so callers that need one show it before calling.
     */
    public static void startOpenWebView(Context context, String url)
    {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.setFlags(268435456);
        context.startActivity(intent);
    }

    /**
     * Builds the prompt from the product ID and appName. For MLS, three known app names get
     * specific wording and any other name is quoted as an app name; other products get a short
     * generic question. Both appName and getTPProdID's result must be non-null because equals is
     * called on them.
     */
    public static void OpenAPP(final Context context, String appName, final String packageName, final boolean putIds, final String id, final String key)
    {
        String message;
        if (ACCInfo.getInstance().getTPProdID().equals("MLS"))
        {
            if (appName.equals("小資零股"))
                message = "您即將離開「掌上證券通」，是否確認切換至『i理財』APP進行" + appName + "交易";
            else if (appName.equals("借款借券"))
                message = "您即將離開「掌上證券通」，是否確認切換至『i理財』APP進行" + appName;
            else if (appName.equals("財管基金"))
                message = "您即將離開「掌上證券通」，是否確認切換至『財富管理』APP";
            else
                message = "您即將離開「掌上證券通」，是否確認切換至『" + appName + "』APP";
        }
        else
        {
            message = "是否確定切換至".concat(appName);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("切換確認");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The launch intent is looked up at click time, so an app installed while the
                // dialog is open is still found.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // Package not installed: the store page URL is built from packageName, and the id
                // and key extras are not passed on.
                if (launchIntent == null)
                {
                    System.gc();
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    intent.setFlags(268435456);
                    context.startActivity(intent);
                    return;
                }

                if (putIds)
                {
                    launchIntent.putExtra("id", id);
                    launchIntent.putExtra("key", key);
                }

                // The product ID is read again here. For MLS, the launched app receives
                // APSOURCE=mts, whereas callApp and callApp2 send cloud.
                if (ACCInfo.getInstance().getTPProdID().equals("MLS"))
                {
                    launchIntent.putExtra("APSOURCE", "mts");
                }

                launchIntent.setFlags(268435456);
                context.startActivity(launchIntent);
            }
        });
        builder.show();
    }

    /**
     * Same notice-then-open pattern as callCheckCharg, but for an arbitrary url. Without
     * showCharge, url opens directly through startOpenWebView.
     */
    public static void openWebView(final Context context, final String url, boolean showCharge)
    {
        ACCInfo.getInstance();
        AlertDialog.Builder builder;
        if (showCharge)
        {
            builder = new AlertDialog.Builder(context).setIcon(17301543).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"));
            builder.setMessage(ACCInfo.getMessage("TO_SAY_CHARGE")).setPositiveButton(ACCInfo.getMessage("OK"),
                    new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    SecuritiesMenuHelper.startOpenWebView(context, url);
                }
            }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    dialog.dismiss();
                }
            }).show();
            return;
        }
        startOpenWebView(context, url);
    }
}
