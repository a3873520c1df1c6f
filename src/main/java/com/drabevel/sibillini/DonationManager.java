package com.drabevel.sibillini;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;

public class DonationManager {

    // General
    private static Activity mContext;
    private static DonationManagerListener mListener;
    private final static int DIALOG_DONATE_ID = 1;
    private final static int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
   static String codeChoose;
    // Dialogs
    private static Dialog billingNotSupportedDialog;
    // In app billing
    private static Dialog donateDialog;
    private static String mSku;
    private static boolean hasDonate = false;

    static private void setupInAppBilling() {
    }

    private static void restoreTransactions() {
        updateMadeDonations();
    }

    private static Dialog createDialogBillingNotSupported() {
        // Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Setups
        builder.setTitle(R.string.billing_not_supported_title)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(R.string.billing_not_supported_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null);
        // Return dialog
        return builder.create();
    }

    private static Dialog createDialogDonate() {
        // Get dialog
        donateDialog = new Dialog(mContext);
        // Setup dialogBuilder
        donateDialog.setContentView(R.layout.donate_dialog);
        // Get references
        Button buttonDonate = (Button) donateDialog.findViewById(R.id.donate_dialog_btn_donate);
        Button buttonCancel = (Button) donateDialog.findViewById(R.id.donate_dialog_btn_cancel);
        // Setup dialog and buttons text
        CustomTextView titleBill=(CustomTextView) donateDialog.findViewById(R.id.titleBill);
        if(General.getLanguage()==0)
        {
            donateDialog.setTitle("Acquisto Escursione");
            titleBill.setText("Si desidera acquistare il tracciato del percorso a soli € 0.89?");
            buttonDonate.setText("Acquista");
            buttonCancel.setText("Cancella");
        }
        else
        {
            donateDialog.setTitle("Purchase Excursion");
            titleBill.setText("Do you want buy the geographic path just € 0.89?");
            buttonDonate.setText("Purchase");
            buttonCancel.setText("Cancel");
        }
        // Setup donation action
        mSku=codeChoose;
        buttonDonate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mSku!=null)
                {

                }
            }
        });
        // Setup canellation
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                donateDialog.dismiss();
            }
        });
        donateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // No actions to perform
            }
        });

        return donateDialog;
    }

    private static void showDialog(int id) {
        switch (id) {
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                billingNotSupportedDialog = createDialogBillingNotSupported();
                billingNotSupportedDialog.show();
            case DIALOG_DONATE_ID:
                donateDialog = createDialogDonate();
                donateDialog.show();
                break;
        }
    }

    // Public methods
    /**
     * Display the donation dialog. Should be called on donation request by
     * user.
     */
    public static void showDonateDialog(String code) {
        codeChoose=code;
        showDialog(DIALOG_DONATE_ID);
    }

    /**
     * Dismiss the donation dialog. Should be called internally in
     * {@code onPause} to avoid crashes and leaked dialogs.
     */
    public static void dismissDonateDialog() {
        if ( (donateDialog != null) && (donateDialog.isShowing()) ) {
            donateDialog.dismiss();
        }
    }

    public static boolean isPurchased(String check) {
        System.out.println("check " + check);
        return true;
    }
    /**
     * Interface definition for a callback to be invoked when one of the events
     * the manager is charged of occurs.
     */
    public static interface DonationManagerListener {
        public void onHasDonate(boolean hasDonate);
    }

    private static void updateMadeDonations() {
        // No donations made
        hasDonate = false;
        // Notify listener
        mListener.onHasDonate(hasDonate);
    }

    public static void init(Activity activity) {
        // Context
        mContext = activity;
        // Listener
        mListener = (DonationManagerListener) activity;
    }

    /**
     * Method to be called in the {@code onDestroy} activity's method.
     */
    public static void stop() {

    }

    public static Context getStaticContext() {
        return mContext;
    }

}
