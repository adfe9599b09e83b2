/*
 * Wraps a native library, loaded once when the class initializes, that opens documents, moves
 * between pages, draws pen strokes and adds seals. The handle of the current document is kept in
 * objID, and the page count in numPages. Each openFile variant saves any document already open,
 * then stores the new handle and page count. Wrapper methods such as setPenProp, gotoPageNew and
 * addSealNew pass objID to the native calls, so an openFile call should come first. Private
 * helpers load a PKCS#12 key store and write bytes as lowercase hex text into a buffer.
 */
package dallaVex;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class DallaVexUtil {
	/**
	 * Passed to System.loadLibrary, which maps the name to the platform's library file.
	 */
	private static String dllname ="AutoDallaVexUtil";
	/**
	 * Handle of the current document; 0 means none is open, which is what each openFile checks
	 * before saving.
	 */
	public int objID = 0;
	/**
	 * Set by each openFile variant and used by gotoPageNew to clamp the page index.
	 */
	public int numPages = 0;
	public float pageWidth=0.0F;
	public float pageHeight=0.0F;
		static{
			System.loadLibrary(dllname);
		}

	public native int verifyLic(String licFile,String licPwd);

	public native int openObj(String filePath, int mode);
	public int setPenProp(int PenWidth,int PenColor){
		return setPenProp(objID,PenWidth,PenColor);
	}
	public void gotoPageNew(int pageNo){
		// With numPages 5, index 9 becomes 4 and index -2 becomes 0.
		if(pageNo>this.numPages-1) pageNo= this.numPages-1;	
		else if(pageNo<0) pageNo=0;
		gotoPage(objID,pageNo);
		// Re-read after every page change so the size fields describe the current page.
		pageWidth=this.getPageWidth(objID);
		pageHeight=this.getPageHeight(objID);
	}
	public boolean addSealNew(int pageNo,int posx,int posy,String sealFile,String pfxFile,
			String pfxPwd,String sealId,int sealMode){
		// For page 2 at (100,200) with seal file s.png this gives "2,100,8,200,s.png".
		String pageInfo=String.format("%d,%d,8,%d,%s", pageNo,posx,posy,sealFile);
		setSealMode(objID, sealMode);
		// The certificate password, if any, is appended to the pfx path
		if(!pfxPwd.equals("")) {
			pfxFile=pfxFile+";PWD:="+pfxPwd;
		}
		int res=addSeal(objID,pageInfo,pfxFile,"ANDROID_"+sealId);
		boolean ores=false;
		// Only a native result of 1 counts as success.
		if(res==1) ores=true;
		return ores; 
	}
	public int openFile(String filePath) {
		if (this.objID != 0)
		{
			// The previous document is saved with an empty path before its handle is replaced.
			this.saveFile(this.objID, ""); 
		}
		objID = openObj(filePath, 1);
		numPages = getPageCount(objID);  
		return objID;
	}
	
	public int openFile() {
		if (this.objID != 0)
		{
			this.saveFile(this.objID, ""); 
		}
		objID = openObj("", 1);
		// A new empty document is counted as one page without asking the native side.
		numPages = 1;
		return objID;
	}
	public int openFile(byte[] data) {
		if (this.objID != 0)
		{
			this.saveFile(this.objID, ""); 
		}
		objID = openData(data);
		numPages = getPageCount(objID);  
		return objID;
	}
	
	public int insertEmptyPage(int w, int h, int index) {
		return insertPage(objID, w, h, index);
	}
	
	/**
	 * Prints the stack trace and returns null on any of the listed failures.
	 */
	private static KeyStore getKeyStore(String ksName, String psd)
	{
		KeyStore ks = null;
		try
		{
			ks = KeyStore.getInstance("pkcs12");
			InputStream is = new FileInputStream(ksName);
			ks.load(is, psd.toCharArray());
			is.close();
			return ks;
		} catch (KeyStoreException e)
		{
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		} catch (CertificateException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	// Maps a nibble value to its lowercase hex digit
	private byte toByte(int data)throws Exception{
		byte dataByte;  
		switch (data) {  
		case 0:  
			dataByte='0';  
			break;  
		case 1:  
			dataByte='1';  
			break;  
		case 2:  
			dataByte='2';  
			break;  
		case 3:  
			dataByte='3';  
			break;  
		case 4:  
			dataByte='4';  
			break;  
		case 5:  
			dataByte='5';  
			break;  
		case 6:  
			dataByte='6';  
			break;  
		case 7:  
			dataByte='7';  
			break;  
		case 8:  
			dataByte='8';  
			break;  
		case 9:  
			dataByte='9';  
			break;  
		case 10:  
			dataByte='a';  
			break;  
		case 11:  
			dataByte='b';  
			break;  
		case 12:  
			dataByte='c';  
			break;  
		case 13:  
			dataByte='d';  
			break;  
		case 14:  
			dataByte='e';  
			break;  
		case 15:  
		default:  
			dataByte='f';  
			break;
		}
		return dataByte;
	}
	private byte[] bt2bt(byte d)throws Exception{
		byte[] res=new byte[2];
		// Masking before the shift drops the sign extension, so byte 0xA3 (int -93) gives nibbles
		// 10 and 3, which become "a3".
		int a=((d & 0xF0) >> 4);
		int b=d & 0x0F;
		res[0]=toByte(a);
		res[1]=toByte(b);
		return res;
	}
	// Writes the hex text of insertBs0 into pdfBs starting at pos
	private  byte[] chgBs(byte[] pdfBs,int pos,byte[] insertBs0){
		// Each input byte becomes two hex characters. pdfBs is changed in place and must hold pos
		// plus twice the input length. On overflow the exception is caught and printed, and only
		// the bytes written before it stay.
		byte[] insertBs=new byte[insertBs0.length*2];
		try{
			for(int i=0;i<insertBs0.length;i++){
				byte[] chg= bt2bt(insertBs0[i]);
				insertBs[2*i]=chg[0];
				insertBs[2*i+1]=chg[1];
			}
			int len=insertBs.length;
			for(int i=pos;i<pos+len;i++)
			{
				pdfBs[i]=insertBs[i-pos];
			}
		}
		catch(Exception e){e.printStackTrace();}	
		return pdfBs;
	}
	/**
	 * Native calls take the document handle explicitly; the wrappers above supply objID.
	 */
	public native int saveFile(int objId, String savePath);
	
	public native int setSealMode(int objID, int iSealMode);
	private native int addSeal(int objID,String pageInfo, String pfxFile,String UID);	
	public native int gotoPage(int objId, int pageNo);
	public native float getPageWidth(int objId);
	public native float getPageHeight(int objId);
	public native int getPageCount(int objId);

	
	private native int openData(byte [] data);
	public native byte[] getData(int objId);
	
	public native int setPenProp(int objID,int PenWidth,int PenColor);
	
	public native int[] drawPen(int objId, int penState, float x, float y, int pressure);
	private native byte[] getSignSHAData(int objId);
	
	public native int attachPageBmp(Bitmap bmp,int objId);
	public native int detachPageBmp(Bitmap bmp,int objId);
	public native int undo(int objId);
	public native int undoAll(int objId);
	public native int setAndroidPageInfo(int objId, float scaleX, float scaleY, int patchX, int patchY, int patchW, int patchH);
	public native int drawDraftPage(int objId);
	public native int drawAndroidPage(int objId);
	public native int insertPage(int objId, int w, int h, int index);
	public native String copyNodes(int objId);
	private native int getSignPos(int objId);
}
