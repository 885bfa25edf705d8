/*
 * Reads authorization settings into the shared static props array, either from MIDlet application
 * properties or, when "sid" is absent, from a bundled resource of "key=value;" pairs. getValue and
 * checkAuthorization load props lazily on first use. When ImageLoader reports a check is due,
 * checkAuthorization runs the HOST authorization, stores its code in resultCode, shows a message
 * and sets the authorized flag. httpRequest sends a GET or POST and returns the body bytes, which
 * fetchText decodes in a chosen encoding.
 */
package au;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.GameBase;
import unnamed.ImageLoader;

public class Authorize
{
	/**
	 * Loads props once, while it stays non-null, and returns null if loading fails or key is
	 * outside 0 to props.length-1.
	 */
	public final static String getValue(int key)
	{
		if(props == null && !loadAuthData())
			return null;
		
		if(key >= 0 && key < props.length)
			return props[key];
		
		return null;
	}
	
	/**
	 * The first entry gives the status: 0 when it is missing, 1 for "-1", 2 for "0", and 3 for any
	 * other value.
	 */
	public final static int getStatus()
	{
		String authResult;
		
		if( (authResult = getValue(0)) == null)
			return 0;
		
		if(authResult.equals("-1"))
			return 1;
		
		if(authResult.equals("0"))
			return 2;
		
		return 3;
	}
	
	public final static boolean loadAuthData()
	{
		try
		{
			String jad;

			props = new String[5];
			
			//ID
			props[0] = GameBase.midlet.getAppProperty("sid");
			
			if(props[0] != null)
			{
				//Auth Mode
				props[1] = GameBase.midlet.getAppProperty("auth-mode");
				
				//Auth Value
				props[2] = GameBase.midlet.getAppProperty("auth-value");
				
				//OPID
				props[3] = GameBase.midlet.getAppProperty("opid");
				
				//Service URL
				props[4] = GameBase.midlet.getAppProperty("surl");
				
				// Only sid is tested, so the other four entries may be null.
				return true;
			}
			else
			{
				// Fall back to the "key=value;..." pairs of the bundled resource
				DataInputStream dis = null;
				
				try
				{
					byte[] myData = new byte[1024];
					dis = ImageLoader.openResource("fi");
					// A single read of up to 1024 bytes. An empty resource makes read return -1,
					// so the String constructor throws and the catch runs. Each entry keeps the
					// text after its first "="; for example, "sid=5;auth-mode=HOST" gives
					// props[0]="5" and props[1]="HOST". An entry with no "=" is kept whole,
					// because -1+1 is 0. More than five entries overflow the array and also reach
					// the catch.
					int len = dis.read(myData);
					jad = new String(myData, 0, len);
					String[] strs = GameBase.split(jad, ';');
					
					for(int i=0;i<strs.length;i++) 
						props[i] = strs[i].substring(strs[i].indexOf("=")+1, strs[i].length());
					
					return true;
				}
				catch(Exception e)
				{
					
				}
				finally
				{
					if(dis != null)
						try {dis.close();} catch(Exception ee) {}
				}
				
				// Clearing props makes the next call retry loading.
				props = null;
				return false;

			} //else
		}
		catch(Throwable e)
		{
			props = null;
			return false;
		}		
	}
	
	/**
	 * Returns -1 if loading fails, 5 for id "-1", 0 for id "0", and 1 when no check is due (after
	 * clearing the authorized flag); otherwise it returns resultCode.
	 */
	public final static int checkAuthorization() throws Exception
	{
		if(props == null && !loadAuthData())
			return -1;
		
		if(props[0].equals("-1"))
			return 5;
		
		if(props[0].equals("0"))
			return 0;

		if(ImageLoader.isCheckDue(31))
		{
			GameBase.showMessage("\u8acb\u6309\u4e0b\u78ba\u8a8d\u9375(\u529f\u80fd\u9375), \u958b\u59cb\u9a57\u8b49\u60a8\u7684\u6703\u54e1\u8eab\u4efd.( \u82e5\u9032\u884c\u7db2\u8def\u9023\u7dda\u6aa2\u9a57, \u53ef\u80fd\u9700\u664210~20\u79d2, \u8acb\u8010\u5fc3\u7b49\u5019 )");
			try
			{
				// This value of 20 remains when the mode is not HOST or the authorization call
				// throws, and no message is shown for it.
				resultCode = 20;
				
				if(props[1].equals("HOST"))
				{
					new Authorize_HOST();
					resultCode = Authorize_HOST.authorize(0, props[2]);
				}
				
				switch(resultCode)
				{
					case 10:		//第一次無權利
						GameBase.showMessage("\u62b1\u6b49! \u60a8\u5fc5\u9808\u5148\u7533\u8acb\u6216\u7e8c\u8a02\u672c\u670d\u52d9\u624d\u80fd\u9032\u5165\u904a\u6232.");
						break;
					
					case 12:		//密碼輸入錯誤達三次
						GameBase.showMessage("\u62b1\u6b49!!\u60a8\u8f38\u5165\u7684\u5e8f\u865f\u932f\u8aa4\u5df2\u9054\u4e09\u6b21!!");
						break;
					
					case 21:		//通訊失敗
						GameBase.showMessage("\u9023\u7dda\u7570\u5e38, \u8acb\u78ba\u8a8d\u5df2\u555f\u52d5\u7db2\u8def\u9023\u7d50\u529f\u80fd, \u6216\u8acb\u7a0d\u5f8c\u518d\u8a66, \u8b1d\u8b1d!");
						break;
					
					// Case 22 falls through and shows the same message as case 23.
					case 22:
						
					case 23:		//序號認證錯誤
						GameBase.showMessage("\u5e8f\u865f\u8a8d\u8b49\u5931\u6557!!");
						break;
				}
			}
			catch(Exception e)
			{
				resultCode = 20;
			}
			
			//充值成功
			if(resultCode <= 9 && resultCode >= 0)
			{
				ImageLoader.setAuthorized(true);
				
				GameBase.showMessage("\u8b1d\u8b1d\u60a8\u7e7c\u7e8c\u4f7f\u7528\u672c\u670d\u52d9, \u904a\u6a02\u6642\u9593\u5df2\u81ea\u52d5\u5ef6\u9577\u4e00\u500b\u6708.");				
			}
			
			return resultCode;
		}
		else
		{
			ImageLoader.setAuthorized(false);
			return 1;
		}
	}
	
	// rt: 0 = GET
	// rt: otherwise POST
	public static byte[] httpRequest(String url, int rt)
    {
    	HttpConnection conn = null;
        OutputStream os = null;
        DataInputStream dis = null;
        
        try
        {
        	if(rt == 0) //GET
        	{
        		conn = (HttpConnection) Connector.open( url );
        		conn.setRequestMethod(HttpConnection.GET);
        	}
        	else //POST
        	{
        		// The url is split at its first "?": the part before is opened and the rest is
        		// posted as the body in the default encoding, so "path?x=1" posts "x=1". A url
        		// without "?" throws, and the method returns null.
        		conn = (HttpConnection) Connector.open( url.substring(0, url.indexOf("?")) );
            	conn.setRequestMethod(HttpConnection.POST);
            	
            	os = conn.openOutputStream();
            	os.write(url.substring(url.indexOf("?")+1).getBytes());
            	os.flush();
        	}
        	
        	int responseCode;
        	
        	if((responseCode = conn.getResponseCode()) == HttpConnection.HTTP_OK)
        	{                   
            	dis = conn.openDataInputStream();
            	byte[] data = new byte[2048];
            	int total = 0;
            	int len = 0;

				// Reads one byte per call and stops at 2048 bytes, so longer bodies are cut short.
				while ( (len = dis.read(data, total, 1)) > 0 )
				{                   
                	total += len;
                	
                	if( total == data.length )
                		break;
            	}
            	
            	byte[] result = new byte[total];
            	System.arraycopy(data, 0, result, 0, total);
            	return result;
        	}
        	else
        		throw new IOException("HTTP response code: " + responseCode);
      	}
        catch (Exception e)
        {
        	// Any failure, including a non-200 status, gives null.
        	return null;
      	}
        finally
        {
        	if(dis != null)
        		try {dis.close();} catch(Exception e) {}
        	
        	if(os != null)
        		try {os.close();} catch(Exception e) {}      	
        	
        	if(conn != null)
        		try {conn.close();} catch(Exception e) {}
      	}
      }
    
    /**
     * Returns null if the request fails and "-1" if decoding throws. Encoding 0 uses the default,
     * 1 UTF-8, 2 BIG5, 3 ISO8859_1, and any other value the microedition.encoding property.
     */
    public static String fetchText(String url, int mode, int encoding)
    {
    	byte[] data = httpRequest(url, mode);
    	
    	if(data == null)
    		return null;
    	
    	{
			int len = data.length;
    		String response;
    		
        	try
        	{
        		if(encoding == 0)
        			// note: DEFAULT ENCODING
        			response = new String(data, 0, len);
        		else if(encoding == 1)
        			response = new String(data, 0, len, "UTF-8");
        		else if(encoding == 2)
        			response = new String(data, 0, len, "BIG5");
        		else if(encoding == 3)
        			response = new String(data, 0, len, "ISO8859_1");
        		else
        			// note: platform encoding
        			response = new String(data, 0, len, System.getProperty("microedition.encoding"));
			}
			catch(Exception e)
			{
				return "-1";
			}
			
			return response;
		}
    }
	
	/**
	 * Shared by all methods; null means not yet loaded or the last load failed.
	 */
	public static String[] props;
	public static int resultCode;
}
