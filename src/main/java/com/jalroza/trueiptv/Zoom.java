/*
 * Supplies fixed endpoint strings through small accessors; V() gives the stream host base that
 * VideoActivity.viewChannel puts in front of each channel path. It also has a character-wise XOR
 * helper.
 */
package com.jalroza.trueiptv;

public class Zoom {

    public String Z1;
    public String Z2;
    public String Z3;
    public String Z4;
    public String Z5;

    public void doZoom() {
        Z1 = "";
    }

    public String Cn() {
        return "http://portal.example/app/pages.php?page=contact";
    }

    public String Gply() {
        return "APK_URL";
    }

    public String V() {
        return "http://stream.example:8000";
    }

    public String Hst() {
        return "http://portal.example/app/API-V2.php";
    }

    public String Abt() {
        return "http://portal.example/app/pages.php?page=about";
    }

    public String Hlp() {
        return "http://portal.example/app/pages.php?page=help";
    }

    /**
     * XORs each character with the key entry at index modulo 3; running it twice returns the
     * input, because XOR undoes itself.
     */
    private static String encryptDecrypt(String data) {
        char[] key = {'X', 'Y', 'Z'};
        StringBuilder output = new StringBuilder();

        for (int i = 0; i < data.length(); i++) {
            output.append((char) (data.charAt(i) ^ key[i % key.length]));
        }

        return output.toString();
    }
}
