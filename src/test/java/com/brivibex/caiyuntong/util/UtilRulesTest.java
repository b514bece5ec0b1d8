/*
 * Plain JUnit checks, with no Android runner, of the MD5 helper, request signing, the AES round
 * trip and StringVerifyUtil's input rules; each test pins exact outputs or examples that must be
 * accepted and refused.
 */
package com.brivibex.caiyuntong.util;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * 请求签名、MD5、AES 和输入校验的规则
 */
public class UtilRulesTest {

    @Test
    public void md5IsLowerHexOfUtf8() throws Exception {
        // The second input is not ASCII, so its digest also pins UTF-8 as the text encoding.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.getMD5ForUTF8("123456"));
        assertEquals("fbd5b51b72d571ad221d6095e6691fab", MD5.getMD5ForUTF8("财运通"));
    }

    @Test
    public void signIsMd5OfPrefixAndSortedEncodedParams() throws Exception {
        // HashMap gives no key order, so the fixed digests hold only because createSign orders the
        // keys before joining them after the prefix.
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", "123");
        map.put("name", "财运");
        map.put("khbm", "K 1");
        // md5("token=abc&khbm=K+1&name=%E8%B4%A2%E8%BF%90&timestamp=123")
        assertEquals("8e54507d6a104b14976d8623293da1df", SignToken.createSign(map, true, "token=abc&"));
        // md5("token=abc&khbm=K 1&name=财运&timestamp=123")
        assertEquals("362f78febe17b928cb13355020372f84", SignToken.createSign(map, false, "token=abc&"));
    }

    @Test
    public void aesRoundTrip() {
        String cipher = Util.aesEncrypt("密码abc123");
        assertNotEquals("密码abc123", cipher);
        // The ciphertext is Base64 text, and input that is not a valid cipher decrypts to an empty
        // string instead of throwing.
        assertTrue(cipher.matches("[A-Za-z0-9+/=]+"));
        assertEquals("密码abc123", Util.aesDecrypt(cipher));
        assertEquals("", Util.aesDecrypt("not-a-cipher"));
    }

    @Test
    public void telIs11DigitMobile() {
        assertTrue(StringVerifyUtil.strVerify("tel", "13812345678"));
        // Ten digits fail on length, and a leading 2 fails even at the right length.
        assertFalse(StringVerifyUtil.strVerify("tel", "1381234567"));
        assertFalse(StringVerifyUtil.strVerify("tel", "23812345678"));
    }

    @Test
    public void accountIs6To20LettersOrLettersWithDigits() {
        assertTrue(StringVerifyUtil.strVerify("account", "abcdef"));
        assertTrue(StringVerifyUtil.strVerify("account", "abc123"));
        // Digits alone, five characters and an underscore are each refused.
        assertFalse(StringVerifyUtil.strVerify("account", "123456"));
        assertFalse(StringVerifyUtil.strVerify("account", "abc12"));
        assertFalse(StringVerifyUtil.strVerify("account", "abc_123"));
    }

    @Test
    public void pwdHasDigitsAndLetters() {
        assertTrue(StringVerifyUtil.strVerify("pwd", "abc123"));
        assertFalse(StringVerifyUtil.strVerify("pwd", "abcdef"));
        assertFalse(StringVerifyUtil.strVerify("pwd", "123456"));
    }

    @Test
    public void nsrsbhIs15Or18Or20Chars() {
        assertTrue(StringVerifyUtil.strVerify("nsrsbh", "91310000MA1FL0000X"));
        assertTrue(StringVerifyUtil.strVerify("nsrsbh", "310101123456789"));
        // Lengths 16 and 17 are refused, between the accepted 15 and 18.
        assertFalse(StringVerifyUtil.strVerify("nsrsbh", "9131000MA1FL0000"));
        assertFalse(StringVerifyUtil.strVerify("nsrsbh", "91310000MA1FL0000"));
    }

    @Test
    public void nameIsChinese() {
        assertTrue(StringVerifyUtil.strVerify("name", "张三"));
        // A single Chinese character is too short, and Latin letters are refused.
        assertFalse(StringVerifyUtil.strVerify("name", "张"));
        assertFalse(StringVerifyUtil.strVerify("name", "Zhang San"));
    }

    @Test
    public void sfzhIs18Or15Digits() {
        assertTrue(StringVerifyUtil.strVerify("sfzh", "11010519491231002X"));
        assertTrue(StringVerifyUtil.strVerify("sfzh", "110105491231002"));
        // Sixteen digits are refused; X is accepted as the last of 18 characters, while Y is not.
        assertFalse(StringVerifyUtil.strVerify("sfzh", "1101051949123100"));
        assertFalse(StringVerifyUtil.strVerify("sfzh", "11010519491231002Y"));
    }
}
