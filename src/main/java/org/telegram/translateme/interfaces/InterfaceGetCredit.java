/*
 * Callback receiving ten positional booleans: premium2, premium3, premium4 and premium1 first,
 * then the three _tmn flags, then the three _ai flags. Arguments must be passed in exactly this
 * order.
 */
package org.telegram.translateme.interfaces;

/**
 * Called by AsyncGetCredit after every attempt with the plan flags of the reply.
 */
public interface InterfaceGetCredit {
    void onPostSuccess(boolean is_active_premium2, boolean is_active_premium3, boolean is_active_premium4, boolean is_active_premium1,
                       boolean is_active_premium1_tmn, boolean is_active_premium2_tmn, boolean is_active_premium3_tmn,
                       boolean is_active_premium1_ai, boolean is_active_premium2_ai, boolean is_active_premium3_ai);
}
