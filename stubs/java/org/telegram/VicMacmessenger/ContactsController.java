// Stand-in for the host app's ContactsController: builds a display name from first and last name.
package org.telegram.VicMacmessenger;

public class ContactsController {

    public static String formatName(String firstName, String lastName) {
        StringBuilder result = new StringBuilder();
        if (firstName != null) {
            result.append(firstName.trim());
        }
        if (lastName != null && lastName.trim().length() > 0) {
            if (result.length() > 0) {
                result.append(" ");
            }
            result.append(lastName.trim());
        }
        return result.toString();
    }
}
