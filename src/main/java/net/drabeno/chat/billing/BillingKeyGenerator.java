/*
 * Builds a billing public key string at construction by joining seven string fragments in order
 * and passing the result through swapBase64Chars. That method reverses letter case and exchanges
 * digits with character codes 37 to 46. getBase64EncodedPublicKey returns the stored result.
 */
package net.drabeno.chat.billing;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

public class BillingKeyGenerator {
    /**
     * Empty until the constructor runs getDecodedBase64publickey, which replaces it.
     */
    private String BASE_64_ENCODED_PUBLIC_KEY = "";

    public BillingKeyGenerator(){
        getDecodedBase64publickey();
    }

    //swap letter case, and map digits to the characters '%'..'.' and back
    public final String swapBase64Chars(String input) {
        Character ch;
        Collection<Character> chars = new ArrayList<>(input.length());

        for (int i = 0; i < input.length(); i++) {
            ch = input.charAt(i);
            // Digits map by offset, so '0' (code 48) becomes code 37 and '9' (code 57) becomes 46.
            // The last branch maps codes 37 to 46 back, so for ASCII text, applying the method
            // twice returns the input.
            if (Character.isUpperCase(ch))
                ch = Character.toLowerCase(ch);
            else if (Character.isLowerCase(ch))
                ch = Character.toUpperCase(ch);
            else if (Character.isDigit(ch))
                ch = (char) (ch - 48 + 37);
            else if (Character.isDefined(ch) && ch >= 37 && ch <= 46)
                ch = (char)(ch - 37 + 48);
            // Other characters, such as '/' and '=', are kept unchanged. '+' (code 43) falls in
            // the mapped range and becomes a digit.
            chars.add(ch);
        }
        //return decoded result in a string
        return TextUtils.join("", chars);
    }

    public final String getBase64EncodedPublicKey() {
        return BASE_64_ENCODED_PUBLIC_KEY;
    }

    public final void getDecodedBase64publickey(){
        // The fragments are joined in order one to seven before mapping, so reordering them or
        // editing any one changes the key.
        BASE_64_ENCODED_PUBLIC_KEY = swapBase64Chars(base64Key1() + base64Key2() + base64Key3() + base64Key4() + base64Key5() + base64Key6() + base64Key7());
    }

    public final String base64Key1(){
        return "miibiJanbGKQHKIg.W%baqefaaocaq-amiibcGkcaqeaMG6XuaofIJvk";
    }

    public final String base64Key2(){
        return "6glYD)6*GvvS)KCu&oUvoi.MBbT*/eIz%*xGZb/As*kgYBe-du6/Zx'h";
    }

    public final String base64Key3(){
        return "KbKQdcZxxKknUKU-B.h(lW'iSNPaP/HY(q*%xydcnDjcp.ZSKI%XueZ&";
    }

    public final String base64Key4(){
        return "(wgnMaxs'V-hiy%oFxFT,yKIfNdc-mQ,ElkKZWj6lTy+De,+-Nn/SV%+";
    }

    public final String base64Key5(){
        return "HN-ro&Kg)CV-CswVPsMpj%Rykroyt6prTkmfcwjTdPIv,)ihurPvSfWu";
    }

    public final String base64Key6(){
        return "FG&nmH/n'UDQyqMLszDHYx-bOKjDZIZbbPqaEBhA(,Gt*wZIb(%IKim,";
    }

    public final String base64Key7(){
        return "L-oI.I.ZN'GklLpHzd-bZcGskz/%bkV,avNsGgMt(NgyqOlQfWidaqab";
    }
}
