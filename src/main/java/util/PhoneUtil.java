/*
 * Normalizes and compares phone numbers with a country-to-dialing-code table read from a raw XML
 * resource. The static block runs once, when the class is first used. It loads the table only if
 * Dumbstruck.current is already set, takes the device country from the telephony network ISO or
 * else the default locale, and looks up that country's code. Numbers may carry a "CC:" prefix, a
 * two-letter table key plus a colon, which getDeviceCountryPrefix detects and
 * stripDeviceCountryPrefix removes; formatting and comparison both rely on it.
 */
package util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PhoneUtil {
    /**
     * Maps uppercased XML element names to their text, and is null only when the application
     * object was missing when the class loaded.
     */
    private static Map<String, String> countryPhoneCodeMap;
    public static String PHONE_COUNTRY_CODE;
    public static String PHONE_COUNTRY;
    
    static {
        TelephonyManager telephonyMgr = null;
        // Without the application object neither the resource nor the telephony service can be
        // reached, so the map stays null and the locale picks the country.
        if(Dumbstruck.current != null) {
            countryPhoneCodeMap = parseCountryPhoneCodesXML();
            
            try{ telephonyMgr
                 = (TelephonyManager)Dumbstruck.current.getSystemService(Context.TELEPHONY_SERVICE); }catch(Exception ex){}
        }
        
        if(telephonyMgr != null) {
            PHONE_COUNTRY = telephonyMgr.getNetworkCountryIso().toUpperCase();
        } else {
            PHONE_COUNTRY = Locale.getDefault().getCountry().toUpperCase();
        }
        
        if(countryPhoneCodeMap != null) {
            PHONE_COUNTRY_CODE = countryPhoneCodeMap.get(PHONE_COUNTRY);
        }
        else {
            PHONE_COUNTRY_CODE = null;
        }
    }
    
    public static Map<String, String> getCountryPhoneCodeMap() { return countryPhoneCodeMap; }
    
    /**
     * Keeps only '+' and digits, then prepends a prefix unless the result starts with '+'. The
     * prefix is the number's own "CC:" prefix or else generateCountryPrefix(). With code "1",
     * "(555) 123-4567" gives "+15551234567"; "US:555-1234" gives "US:5551234".
     */
    public static String formatPhoneNumber(String phoneNumber) {
        String formattedPN = null;
        
        if(phoneNumber != null) {
            String country = getDeviceCountryPrefix(phoneNumber);
            
            country = country != null ? country + ":" : generateCountryPrefix();
            
            String legitChars = "+0123456789";
            formattedPN = "";
            for(int i = 0; i < phoneNumber.length(); i++) {
                String currChar = phoneNumber.substring(i, i + 1);
                
                if(legitChars.contains(currChar)) formattedPN += currChar;
            }
            
            if(!formattedPN.startsWith("+")) formattedPN = country + formattedPN;
        }
        
        return formattedPN;
    }
    
    /**
     * Two nulls are equal, and one null is not. If only one side has a "CC:" prefix, that prefix
     * is stripped and the check recurses. Without prefixes, a '+' number matches a local one by
     * suffix, so "+15551234567" equals "5551234567". Otherwise the strings must be identical, so
     * "US:555" and "CA:555" differ.
     */
    public static boolean comparePhoneNumbers(String phoneNum1, String phoneNum2) {
        boolean equal = false;
        
        if(phoneNum1 == null && phoneNum2 == null) {
            equal = true;
        }
        else if(phoneNum1 != null && phoneNum2 != null) {
            String dctry1 = getDeviceCountryPrefix(phoneNum1);
            String dctry2 = getDeviceCountryPrefix(phoneNum2);
            
            if(dctry1 == null && dctry2 == null) {
                boolean intrntl1 = phoneNum1.startsWith("+");
                boolean intrntl2 = phoneNum2.startsWith("+");
                
                if(intrntl1 && intrntl2) equal = phoneNum1.equals(phoneNum2);
                else if(intrntl1) equal = phoneNum1.endsWith(phoneNum2);
                else if(intrntl2) equal = phoneNum2.endsWith(phoneNum1);
                else equal = phoneNum1.equals(phoneNum2);
            }
            else if(dctry1 == null) {
                equal = comparePhoneNumbers(phoneNum1, stripDeviceCountryPrefix(phoneNum2));
            }
            else if(dctry2 == null) {
                equal = comparePhoneNumbers(stripDeviceCountryPrefix(phoneNum1), phoneNum2);
            }
            else {
                equal = phoneNum1.equals(phoneNum2);
            }
        }
        
        return equal;
    }
    
    public static String getDeviceCountryPrefix(String formattedPhoneNumber) {
        String dcPrefix = null;
        String maybeCode = null;
        boolean isCode = false;
        // Needs ':' at index 2 and at least one character after it, and the argument must not be
        // null. The two characters are looked up as written against uppercase keys, so "us:" is
        // not recognised.
        if(formattedPhoneNumber.length() > 3 && formattedPhoneNumber.charAt(2) == ':') {
            maybeCode = formattedPhoneNumber.substring(0, 2);
        }
        
        if(maybeCode != null && countryPhoneCodeMap != null) {
            isCode = countryPhoneCodeMap.keySet().contains(maybeCode);
        }
        
        if(isCode) {
            dcPrefix = maybeCode.toUpperCase();
        }
        
        return dcPrefix;
    }
    
    public static String stripDeviceCountryPrefix(String phoneNumber) {
        String stripped = null;
        
        if(phoneNumber != null) {
            // indexOf gives -1 when there is no colon, so the whole number is returned.
            stripped = phoneNumber.substring(phoneNumber.indexOf(":") + 1);
        }
        
        return stripped;
    }
    
    /**
     * Falls back to "CC:" notation when the device country has no dialing code.
     */
    public static String generateCountryPrefix() {
        return PHONE_COUNTRY_CODE != null ? "+" + PHONE_COUNTRY_CODE : PHONE_COUNTRY + ":"; 
    }
    
    /**
     * Expects a root <codes> element whose children are country keys holding dialing codes as
     * text. Errors are logged and the entries read so far are returned, so the result is never
     * null.
     */
    private static Map<String, String> parseCountryPhoneCodesXML() {
        Map<String, String> codeMap = new HashMap<String, String>();
        InputStream xmlInStream = null;
        
        if(Dumbstruck.current != null) {
            try {
                xmlInStream = Dumbstruck.current.getResources().openRawResource(R.raw.country_codes);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(xmlInStream, null);
                parser.next();
                parser.require(XmlPullParser.START_TAG, null, "codes");
                while(parser.next() != XmlPullParser.END_DOCUMENT) {
                    if(parser.getEventType() == XmlPullParser.START_TAG) {
                        String country = parser.getName().toUpperCase();
                        String countryCode = parser.nextText();
                        codeMap.put(country, countryCode);
                    }
                }
            }
            catch (Exception ex) { Log.e("PhoneUtil", "Could not parse country codes XML.", ex); }
            finally { CloseableUtil.closeQuietly(xmlInStream); }
        }
        
        return codeMap;
    }
}
