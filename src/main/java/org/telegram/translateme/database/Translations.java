/*
 * Plain data holder for one translation row. Setters store values unchecked, so an unset number
 * stays 0 and an unset string stays null.
 */
package org.telegram.translateme.database;

/**
 * One row of translations or translations_temp (see TBLTranslations).
 */
public class Translations {

    /**
     * server_id is text, while server_message_id is an int and so holds values only up to
     * 2147483647.
     */
    private String server_id;
    private int server_message_id;
    /**
     * chat_id, enc_id and the user_id_in/user_id_out pair are the same conversation keys that
     * server_ids uses; any of them left unset stays 0.
     */
    private long chat_id;
    private long enc_id;
    private long user_id_in;
    private long user_id_out;
    private String original_message;
    private String translated_message;
    /**
     * 0 when never set.
     */
    private int language_id;
    /**
     * Stored as given; no hash is computed in this class.
     */
    private String md5;

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public int getServer_message_id() {
        return server_message_id;
    }

    public void setServer_message_id(int server_message_id) {
        this.server_message_id = server_message_id;
    }

    public long getChat_id() {
        return chat_id;
    }

    public void setChat_id(long chat_id) {
        this.chat_id = chat_id;
    }

    public long getEnc_id() {
        return enc_id;
    }

    public void setEnc_id(long enc_id) {
        this.enc_id = enc_id;
    }

    public long getUser_id_in() {
        return user_id_in;
    }

    public void setUser_id_in(long user_id_in) {
        this.user_id_in = user_id_in;
    }

    public long getUser_id_out() {
        return user_id_out;
    }

    public void setUser_id_out(long user_id_out) {
        this.user_id_out = user_id_out;
    }

    public String getOriginal_message() {
        return original_message;
    }

    public void setOriginal_message(String original_message) {
        this.original_message = original_message;
    }

    public String getTranslated_message() {
        return translated_message;
    }

    public void setTranslated_message(String translated_message) {
        this.translated_message = translated_message;
    }

    public int getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(int language_id) {
        this.language_id = language_id;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
