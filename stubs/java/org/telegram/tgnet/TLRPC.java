// Stand-in for the host app's TLRPC (messenger API types): the User fields the module reads.
package org.telegram.tgnet;

public class TLRPC {

    public static class User {
        public long id;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
    }
}
