// Stand-in for the host app's UserConfig: one fixed signed-in messenger user per account.
package org.telegram.VicMacmessenger;

import org.telegram.tgnet.TLRPC;

public class UserConfig {

    public static final int MAX_ACCOUNT_COUNT = 3;
    public static int selectedAccount;
    private static final UserConfig[] Instance = new UserConfig[MAX_ACCOUNT_COUNT];

    private final TLRPC.User currentUser = new TLRPC.User();

    public static synchronized UserConfig getInstance(int num) {
        if (Instance[num] == null) {
            Instance[num] = new UserConfig();
        }
        return Instance[num];
    }

    private UserConfig() {
        currentUser.id = 777000123;
        currentUser.first_name = "Ada";
        currentUser.last_name = "Lovelace";
        currentUser.username = "ada";
        currentUser.phone = "15550001";
    }

    /**
     * Always this fixed user; the host app's gives null for an account not signed in.
     */
    public TLRPC.User getCurrentUser() {
        return currentUser;
    }
}
