/*
 * Wraps one shared ALML client: the constructor decodes a fixed RSA public key and creates the
 * client. isAvailable queries that client with the context given to setContext and records whether
 * the market can be used. disconnect releases the client only while it is marked available. The
 * last result code is kept so getErrorCode can turn it into a positive app error code, and
 * parseXmlToMap flattens an XML string into element-name/text pairs.
 */
package jp.co.oblato.monsterstrike.AMAL;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.io.StringReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import jp.co.oblato.monsterstrike.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ALMLManager {

    /** ALMLライブラリとの疎通処理を提供します。 */
    private ALMLClient client;
    /** コンテキスト。 */
    private Context context;
    /** マーケットが利用可能か否か。 */
    private boolean marketAvailable;
    /** ALMLアプリの結果コードを保持します。 */
    private int resultCode;
    
    /** ALMLのインスタンス。 */
    private static ALMLManager instance = new ALMLManager();
    
    /** Publicキー */
    private PublicKey publicKey;
    
    /** Publicキー(Base64) */
    final String publicKeyBase64 =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzlF/4QNUq0+BO3/SNB1TsD7hDOAY82gYG9stRmbnJm+qrtSnI35MqWneH9akzz7X7yu5GBzB69N0NDoeWuUCrlG6TaVjwADUANKmxzETfxc2F2LSl4Xvf35Qyf1MZAVSzWhEkMANlP/eIzkbUFrlhMO39LMUeN6n4ySl9k/HUQDAqc1nal9+F4aktHr4biXSDGmpaZJLsN8ipsRpd3dpm/aL1OPjqWKfK3wi+YaEipz5GNZARtKO7/4R32dVQ1ii+EFm0xFF4NzVkIsFoJMA8NRRfg2sI4PVc4DE+CU2A4dEkjBxDxL/bOqN+wG2zaWACF/3SNqiLUKonHCKlmmDlwIDAQAB";
    
    private ALMLManager(){ 
        // Field initializers run before the constructor body, so publicKeyBase64 is already set
        // here; a key that cannot be built leaves publicKey null rather than failing construction.
        loadPublicKey(publicKeyBase64);
    	this.client = new ALMLClient();
    	// Starting false means the first isAvailable call skips disconnect.
    	this.marketAvailable = false;
    }
    
    /**
     * シングルアクセス取得メソッド。
     * @return ALMLManagerのインスタンス。
     */
    public static ALMLManager getInstance() {
		if(instance == null) {
			synchronized(ALMLManager.class) {
				if(instance == null) {
					instance = new ALMLManager();
				}
			}
		}

    	return instance;
    }
    
    /**
     * マーケットが利用可能なら接続します。
     * 
     * @return true:成功
     *         false:失敗
     */
    public boolean isAvailable() {
    	
    	// A previous successful check is torn down first, so each call starts a fresh query and
    	// marketAvailable reflects only this call's result.
    	if(marketAvailable) {
    		this.disconnect();
    	}

    	// setContext must have run before this; the code is kept in resultCode for getErrorCode
    	// even when it is 0.
    	this.resultCode = this.client.A(this.context);
    	String msg = "";
    	// Only 0 marks the market available; every other code leaves marketAvailable false, as
    	// disconnect already cleared it, and is logged with a label.
    	switch(this.resultCode) {
		    	case -2:
		            // エラー
		            msg = "ALML_PERMISSION_ERROR("+ this.resultCode +")";
		            break;
		    	case -1:
		            // エラー
		            msg = "ALML_MARKET_APP_NOTHING("+ this.resultCode +")";
		            break;
		    	case -99:
		            // エラー
		            msg = "ALML_APPLICATION_ERROR("+ this.resultCode +")";
		            break;
		        case 0:
		        	// エラーなし
		        	this.marketAvailable = true;
		            break;
		        default:
		        	// 未知のエラー
		        	msg = "unknown result(" + this.resultCode + ")";
		            break;
    	}
    	if(msg.length() > 0) {
    		Log.v("",  msg);
    	}
    	
    	return this.marketAvailable;
    }
    
    /**
     * 文字列から公開鍵を読み込む。
     * 
     * @param base64Key
     */
    public void loadPublicKey(final String base64Key) {
        byte[] decodedKey = Base64.decode(base64Key, 2);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            
            // Either failure below sets publicKey to null instead of throwing, so a null key means
            // no usable key.
            this.publicKey  = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
        	this.publicKey  = null;
        } catch (InvalidKeySpecException e) {
        	this.publicKey  = null;
        }
    }
    
    /**
     * XMLをMAPに変換。
     * @param xml
     * @return
     */
    public Map<String, String> parseXmlToMap(String xml)
    {
       // Each non-blank text value is stored under the name of the most recent start tag; a
       // repeated element name overwrites the earlier value, so "<a> 1 </a><b>2</b>" gives {a=1,
       // b=2}.
       Map<String, String> params = new HashMap<String, String>();
        
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new StringReader(xml));
        } catch (XmlPullParserException e) {
        	LogUtil.d("XmlPullParserSample", "Error");
        	// Returns null rather than an empty map when the input cannot be set, so callers must
        	// check for null.
        	return null;
        }
        try {
            int eventType = pullParser.getEventType();
            String key = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch(eventType) {
                case XmlPullParser.START_DOCUMENT:
                	// continue skips the next() at the bottom, so an event is never skipped.
                	eventType = pullParser.next();
                	continue;
                case XmlPullParser.START_TAG:
                	LogUtil.d("XmlPullParserSample", "Start tag "+pullParser.getName());
                    name = pullParser.getName();
                    name= name.replaceAll("\n", "");
                    name= name.trim();
                    // key keeps this name after the end tag, so non-blank text after a closing tag
                    // is stored under the last opened element.
                    key = name;
                    break;
                case XmlPullParser.END_TAG:
                	LogUtil.d("XmlPullParserSample", "End tag "+pullParser.getName());
                    break;
                case XmlPullParser.TEXT:
                    String value = pullParser.getText();
                    value= value.replaceAll("\n", "");
                    value= value.trim();
                    // Whitespace-only text between tags trims to empty and is not stored.
                    if(value.length() > 0) {
                    	if(key.length() > 0) {
                    		params.put(key, value);
                    	}
                    
                    }
                	LogUtil.d("XmlPullParserSample", "Text "+pullParser.getText()); 
                }

                eventType = pullParser.next();
            }
        } catch (Exception e) {
        	LogUtil.d("XmlPullParserSample", "Error");
        	// Any failure during the walk discards the pairs collected so far.
        	return null;
        }
        
        return params;
    }   
    
    /**
     * とにかく何かにつけて破棄する。
     */
    public void disconnect(){
    	// The guard makes repeated calls harmless: the client is released once, then the flag
    	// blocks further calls.
    	if(marketAvailable) {
    		this.client.I();
    		this.marketAvailable = false;
    	}
    }
    
    //-------------------------------------------------------------------------------
    // ゲッター
    //-------------------------------------------------------------------------------
    static public int makeMsAuErrcode(int err)
    {
    	// Negates the library code and adds 600000, e.g. -24 becomes 600024 and -2 becomes 600002.
    	return err * -1 + 600000;
    }
    
    /**
     * ALMLクライアント実態を取得します。
     * @return
     */
    public ALMLClient getClient(){
    	return this.client;
    }
    
    /**
     * エラーコードを取得します。
     * @return
     */
    public int getErrorCode(){
    	// Same formula as makeMsAuErrcode, applied to the last isAvailable result, so -99 yields
    	// 600099.
    	return this.resultCode * -1 + 600000;
    }
    
    //-------------------------------------------------------------------------------
    // セッター
    //-------------------------------------------------------------------------------
    /**
     * コンテキストの設定。
     * @param context
     */
    public void setContext(Context context){
    	// Must be called before isAvailable, which passes this context to the client.
    	this.context = context;
    }
}
