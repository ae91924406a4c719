package com.galvanor.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvanor.search.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Picks the account a new contact is saved in, among the device accounts whose sync adapter can
 * write contacts.
 */
public class AccountSelector {

    public interface AccountSelectorListener {
        /**
         * account is null when the device has no contacts account, meaning the phone's local
         * contacts.
         */
        void onAccountSelected(Account account);
    }

    private AccountSelector() {
    }

    /**
     * With no contacts account the listener gets null at once, with one it gets that account at
     * once, and with several a dialog lets the user pick one (cancelling picks nothing).
     */
    public static void showAccounts(final Activity activity, final AccountSelectorListener listener) {
        final ArrayList<Account> accounts = getContactAccounts(activity);
        if (accounts.size() == 0) {
            listener.onAccountSelected(null);
            return;
        }
        if (accounts.size() == 1) {
            listener.onAccountSelected(accounts.get(0));
            return;
        }

        final HashMap<String, AuthenticatorDescription> authenticators = new HashMap<String, AuthenticatorDescription>();
        for (AuthenticatorDescription description : AccountManager.get(activity).getAuthenticatorTypes()) {
            authenticators.put(description.type, description);
        }
        final PackageManager packageManager = activity.getPackageManager();
        final LayoutInflater inflater = LayoutInflater.from(activity);

        final ArrayAdapter<Account> adapter = new ArrayAdapter<Account>(activity, R.layout.account_entry, accounts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.account_entry, parent, false);
                }
                ImageView icon = (ImageView) convertView.findViewById(R.id.accountIcon);
                TextView firstLine = (TextView) convertView.findViewById(R.id.firstAccountLine);
                TextView secondLine = (TextView) convertView.findViewById(R.id.secondAccountLine);

                Account account = getItem(position);
                firstLine.setText(account.name);
                // The account type's label and icon come from its authenticator's package. The raw
                // type and no icon are shown when they cannot be loaded.
                CharSequence label = account.type;
                Drawable drawable = null;
                AuthenticatorDescription description = authenticators.get(account.type);
                if (description != null) {
                    if (description.labelId != 0) {
                        CharSequence loaded = packageManager.getText(description.packageName, description.labelId, null);
                        if (loaded != null) {
                            label = loaded;
                        }
                    }
                    if (description.iconId != 0) {
                        drawable = packageManager.getDrawable(description.packageName, description.iconId, null);
                    }
                }
                secondLine.setText(label);
                icon.setImageDrawable(drawable);
                return convertView;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.select_account);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onAccountSelected(accounts.get(which));
            }
        });
        builder.show();
    }

    /**
     * Accounts whose type has a contacts sync adapter that supports uploading, in AccountManager
     * order.
     */
    private static ArrayList<Account> getContactAccounts(Context context) {
        HashSet<String> contactTypes = new HashSet<String>();
        for (SyncAdapterType syncAdapter : ContentResolver.getSyncAdapterTypes()) {
            if (ContactsContract.AUTHORITY.equals(syncAdapter.authority) && syncAdapter.supportsUploading()) {
                contactTypes.add(syncAdapter.accountType);
            }
        }

        ArrayList<Account> accounts = new ArrayList<Account>();
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (contactTypes.contains(account.type)) {
                accounts.add(account);
            }
        }
        return accounts;
    }
}
