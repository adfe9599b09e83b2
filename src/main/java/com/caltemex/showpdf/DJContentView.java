/*
 * Shows a document on a SurfaceView and lets the user turn pages, drag, pinch-zoom, draw with a
 * pen or eraser tool and place seals. A DallaVexUtil instance holds the document and renders pages
 * into a bitmap. The outer view forwards its API calls and input events to an inner DJThread,
 * which owns the page geometry and runs a loop. That loop sleeps until a command is posted in the
 * shared action field, then renders the visible patch of the page and copies it to the surface.
 * Opening is deferred: the constructors record a path, bytes or an empty-page size, and
 * surfaceChanged consumes it once the surface has a size and the thread is started.
 */
package com.caltemex.showpdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import dallaVex.DallaVexUtil;

public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	/**
	 * Created by every constructor but started only once, by surfaceChanged.
	 */
	private DJThread thread = null;
	/**
	 * Guards thread.start(), because a Java Thread can be started only once.
	 */
	private boolean threadStarted = false;
	private Context context;
	private String filePath;
	/**
	 * Bytes waiting to be opened while FileType is 2; set back to null once surfaceChanged has
	 * opened them.
	 */
	private byte[] docData = null;
	/**
	 * Passed unchanged to core.addSealNew with each seal.
	 */
	private String S_ID = "";
	/**
	 * Stored by addSeal and read by DJThread.addSeal when the next touch ends while CurrAction is
	 * 5.
	 */
	private String sealPath, pfxPath, pfxPwd;
	private int sealMode;
	/**
	 * Command field for the render loop, holding SLEEP, REDRAW, DIE, GOTOPAGE or REDRAWDRAFT.
	 * changePage, gotoPage and forceRedraw write it under the thread's lock, and run reads it and
	 * resets it to SLEEP.
	 */
	private int action;
	/**
	 * pageTimer delays the full redraw after drags and zooms; setInit resets the double-tap flags
	 * 300 ms after each finger-up.
	 */
	private Timer pageTimer, setInit;
	/**
	 * True while a pageTimer task is scheduled, so the next move cancels that task before
	 * scheduling a new one.
	 */
	private boolean timerPending = false;
	/**
	 * Pointer count and tool type of pointer 0 in the latest touch event; fingerType decides
	 * whether pen pressure is passed to the core.
	 */
	private int fingerNum = 0,fingerType;
	/**
	 * FileType tells surfaceChanged what to open: 1 a path, 2 bytes, 3 an empty page of
	 * emptyPageWidth by emptyPageHeight at index, 0 nothing.
	 */
	private int FileType = 0,emptyPageWidth,emptyPageHeight,index;
	/**
	 * Used both as a render command and as the CurrAction value for strokes sent to the core with
	 * pen state 2.
	 */
	private final int GOTOPAGE = 3;
	private boolean isUseFingerWrite = true;	//true--使用手指书写,false--使用手指滑动
	private int pageMode = 1;	//0为照顾整个页面，1为照顾纸张宽度
	private boolean isCreated = false;	//窗口是否已创建
	
	/**
	 * CurrAction values used by touch handling: 0 idle (the next down becomes a drag), REDRAW
	 * drag, 2 pinch zoom, GOTOPAGE stroke with pen state 2, REDRAWDRAFT pen drawing, 5 place a
	 * seal where the finger lifts.
	 */
	private int CurrAction = 0;
	/**
	 * Drawing mode saved on a down while an eraser, finger drag or zoom temporarily takes over;
	 * ACTION_UP restores it and clears this field.
	 */
	private int CurrOldAction = 0;
	/**
	 * scalePageToScreen resets minZoom to the smaller of the width and height fit ratios, and
	 * setPageScaleTo clamps every zoom to the range minZoom to maxZoom.
	 */
	private float minZoom = 0.0f, maxZoom = 6.0f;
	/**
	 * Press and release times of the first and second tap in the double-tap test. Each press must
	 * last at most 300 ms, and the second press must start within 300 ms of the first release.
	 */
	private Date down1Date = new Date();
	private Date up1Date = new Date();
	private Date down2Date = new Date();
	private Date up2Date = new Date();
	/**
	 * True when the next down or up is the first of a pair; each down or up flips it, and the
	 * setInit timer resets both.
	 */
	private boolean isDownOne = true;
	private boolean isupOne = true;
	/**
	 * Cleared by any disqualifying event (a long press, a move over 30 px, a second finger, pen
	 * drawing); if it is still true at the second up, the page turns.
	 */
	private boolean isAllowGoToPage = true;
	/**
	 * When set, the next surfaceChanged only rescales the current page to the new size instead of
	 * opening pending content.
	 */
	private boolean isScreeanChange = false;

	private DallaVexUtil core = new DallaVexUtil();

	/**
	 * Builds a view with nothing pending; content is loaded later through openFile or
	 * InsertEmptyPage.
	 */
	public DJContentView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		thread = new DJThread(holder, core);
		this.context = context;
		setFocusable(true); // make sure we get key events
	}

	/**
	 * Opens on the calling thread, then posts GOTOPAGE for the first page; returns the core's
	 * result code.
	 */
	public int openFile(String filePath) {
		return thread.openFile(filePath);
	}
	
	public int openFile(byte[] data) {
		return thread.openFile(data);
	}
	
	public int InsertEmptyPage(int w,int h,int index){
		return thread.InsertEmptyPage(w,h,index);
	}
	
	/**
	 * Writes the document bytes from getFile to filePath, replacing any existing content. Returns
	 * 1 on success, or 0 if creating, opening, writing or closing the file throws IOException.
	 */
	public int saveFile(String filePath) {
		File file = new File(filePath);
		int code = 0;
		try {
			// The boolean result is not needed: FileOutputStream creates or truncates the file
			// either way.
			file.createNewFile();
			// this gives you a FileOutputStream if the file does not exists
			FileOutputStream out = new FileOutputStream(file);
			// and now you can write your data
			try {
				out.write(getFile());
			} finally {
				out.close();
			}
			code = 1;
		} catch (IOException e) {
			e.printStackTrace();
			code = 0;
		}
		return code;
	}

	public byte[] getFile() {
		return core.getData(core.objID);
	}

	public String getNodes() {
		return core.copyNodes(core.objID);
	}

	public int MergeNodes(String nodes) {

		return 0;
	}
	
	public void setUseFingerWrite(boolean isUseFingerWrite) {
		this.isUseFingerWrite = isUseFingerWrite;
	}

	public void changePage(int delta) {
		thread.changePage(delta);
	}
	
	public void gotoPage(int pageNum) {
		thread.gotoPage(pageNum);
	}
	
	/**
	 * Returns the requested page index, which is set at once, while the render thread shows that
	 * page a little later.
	 */
	public int getCurrPage() {
		return thread.actionPageNum;
	}
	
	public int getPageCount() {
		return core.numPages;
	}

	public int setPenProp(int penWidth, int penColor) {
		return core.setPenProp(penWidth, penColor);
	}

	// 传入印章路径、PFX证书路径、证书密码，印章类型
	public void addSeal(String sealPath, String pfxPath, String pfxPwd,
			int sealMode) {
		this.sealPath = sealPath;
		this.pfxPath = pfxPath;
		this.pfxPwd = pfxPwd;
		this.sealMode = sealMode;

		CurrAction = 5;
	}

	public int getCurrAction() {
		return CurrAction;
	}

	public void setCurrAction(int action) {
		CurrAction = action;
	}

	/**
	 * Undoes everything or only the last step in the core, then posts a full redraw.
	 */
	public void undoAll(boolean isAll) {
		if (isAll) {
			core.undoAll(core.objID);
		} else {
			core.undo(core.objID);
		}
		thread.forceRedraw(false);
	}

	/**
	 * Both overloads add a fixed prefix to the license string before passing it to the core; the
	 * one-argument form uses the device ID from getserialno.
	 */
	public int verifyLic(String im, String str) {
		return core.verifyLic(im, "STR:" + str);
	}

	public int verifyLic(String str) {
		return core.verifyLic(getserialno(), "STR:" + str);
	}

	/**
	 * Reads the device ID from TelephonyManager, which needs the READ_PHONE_STATE permission.
	 */
	public String getserialno() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String serialno = tm.getDeviceId();
		return serialno;
	}

	/**
	 * Posts the device ID and user_id as UTF-8 form fields to ip followed by a fixed path, then
	 * sorts the reply. An empty reply becomes an error message, a reply already starting with "x-"
	 * is returned unchanged, and anything else is verified as this device's license. The result is
	 * either "ok" or a string beginning "x-", so callers can test for that prefix. All network I/O
	 * blocks the calling thread.
	 */
	public String getLicOnline(String ip, String user_id)
			throws ClientProtocolException, IOException {
		String baseUrl = ip + "/KeyAuth/manage/getLicAndriod.jsp";

		// 在主线程中请求HTTP请求
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// A permit-all thread policy keeps StrictMode from rejecting the blocking execute below
		// when this runs on the main thread.
		StrictMode.setThreadPolicy(policy);
		// 指定请求的参数
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		// 获取设备唯一ID
		String machineInfo = getserialno();

		params.add(new BasicNameValuePair("machineInfo", machineInfo));
		// 设备ID

		params.add(new BasicNameValuePair("mng_id", user_id));

		// 指定使用post请求方式
		HttpPost postMethod = new HttpPost(baseUrl);
		// 设置请求参数
		postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		// 使用系统提供的默认的HttpClient. 创建HttpClient对象
		HttpClient httpClient = new DefaultHttpClient();// 相当于我们设置浏览器一样
		// 客户端提交，获取服务器端所有的资源信息
		HttpResponse response = httpClient.execute(postMethod); // 执行POST方法
		String res = EntityUtils.toString(response.getEntity(), "utf-8");
		if (res.equals("")) {
			res = "x-未能生成授权";
		} else if (res.startsWith("x-")) {
		}

		else {
			System.out.println("授权号：" + machineInfo);
			// Only a verifyLic result of 1 counts as success; any other code is added to the
			// returned message.
			int licRes = verifyLic(machineInfo, res);
			if (licRes == 1) {
				res = "ok";
			} else {
				res = "x-验证授权时错误码：" + licRes;
			}
		}
		return res;
	}

	public void setScreeanChange(boolean isScreeanChange) {
		this.isScreeanChange = isScreeanChange;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// DJThread's key handlers report every key as unhandled, so both handlers fall back to
		// super.
		if (thread.onKeyDown(keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (thread.onKeyUp(keyCode, event)) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DJThread.onTouchEvent returns true for every event, so this view receives every later
		// event of the gesture.
		if (thread.onTouchEvent(event)) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Nothing happens here; surfaceChanged is the first callback where the surface size is known.
	 */
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	public void surfaceChanged(SurfaceHolder holder1, int format, int width,
			int height) {
		// The size is stored before the thread starts, so the first GOTOPAGE render scales and
		// clamps against the real screen.
		thread.newScreenSize(width, height);
		if (!threadStarted) {
			threadStarted = true;
			thread.start();
		}
		// The screen-change path only refits the current page and skips the pending-open logic.
		if(isScreeanChange){
			isScreeanChange = false;
			thread.scalePageToScreen();
		}else{
			// FileType 1 and 2 stay set after opening, so the null and empty checks are what stop
			// a reopen; an empty page has no such data, so FileType 3 is reset to 0.
			switch(FileType){
			case 1:
				if(filePath != null && !filePath.equals("")){
					openFile(filePath);
					// The pending path, data or empty page is cleared after opening so later size
					// changes don't reopen it.
					filePath = "";
				}
				break;
			case 2:
				if(docData != null){
					openFile(docData);
					docData = null;
				}
			
				break;
			case 3:
				InsertEmptyPage(emptyPageWidth,emptyPageHeight,index);
				FileType = 0;
				break;
			}
			// After the first surfaceChanged, the redraw comes from the GOTOPAGE that opening
			// posts; later calls repaint at the new size.
			if(isCreated){
				thread.forceRedraw(false);
			}
			isCreated = true;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder1) {
	}

	/**
	 * Defers opening filePath to the first surfaceChanged.
	 */
	public DJContentView(Context context, String filePath) {
		super(context);
		this.filePath = filePath;
		FileType = 1;
		holder = getHolder();
		holder.addCallback(this);		
		thread = new DJThread(holder, core);
		this.context = context;
		setFocusable(true); // make sure we get key events
	}

	/**
	 * Defers opening docData to the first surfaceChanged; the array reference is held until then.
	 */
	public DJContentView(Context context, byte[] docData) {
		super(context);
		this.docData = docData;
		FileType = 2;
		holder = getHolder();
		holder.addCallback(this);
		thread = new DJThread(holder, core);
		this.context = context;
		setFocusable(true); // make sure we get key events
	}
	
	/**
	 * Defers creating an empty page of wid by height at position page to the first surfaceChanged.
	 */
	public DJContentView(Context context,boolean isEmptyPage,int wid,int height,int page) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		FileType = 3;
		thread = new DJThread(holder, core);
		this.context = context;
		emptyPageWidth = wid;
		emptyPageHeight = height;
		index = page;
		setFocusable(true); // make sure we get key events
	}

	/**
	 * Render thread and touch interpreter. It owns the page geometry (scale, origin and size in
	 * screen pixels) and the screen-sized bitmap the core draws into. Touch handlers and the outer
	 * view change the geometry under this object's lock, then post a command through the outer
	 * action field.
	 */
	class DJThread extends Thread {
		private SurfaceHolder holder;
		private DallaVexUtil core;
		/**
		 * Requested page index, clamped to the range 0 to numPages-1 by changePage and gotoPage.
		 */
		public int actionPageNum;
		private int screenWidth;
		private int screenHeight;
		/**
		 * Page size in screen pixels at pageScale, rounded to the nearest pixel; the page origin
		 * is the screen position of the page's top-left corner and is 0 or less when the page is
		 * larger than the screen.
		 */
		private int pageWidth;
		private int pageHeight;
		private int pageOriginX;
		private int pageOriginY;
		private float pageScale;
		/**
		 * Finger position and page origin captured on ACTION_DOWN; each drag move sets the origin
		 * to the initial origin plus the finger's displacement.
		 */
		private float touchDragStartX;
		private float touchDragStartY;
		private float touchInitialOriginX;
		private float touchInitialOriginY;
		/**
		 * Scale and finger spacing when the second finger goes down; the new scale is
		 * touchInitialScale × current spacing / touchInitialSpacing.
		 */
		private float touchInitialScale;
		private float touchInitialSpacing;
		/**
		 * touchZoomMidpoint is the midpoint at the start of the zoom and serves as the page
		 * anchor; oldtouchZoomMidpoint is the midpoint at the previous move and is used to pan
		 * along with the fingers.
		 */
		private PointF touchZoomMidpoint;
		private PointF newtouchZoomMidpoint = new PointF();
		private PointF oldtouchZoomMidpoint = new PointF();

		/**
		 * srcRect is the part of the bitmap shown and dstRect is where it lands on screen; the
		 * difference between their left and top edges converts screen touches to bitmap
		 * coordinates.
		 */
		private Rect srcRect;
		private RectF dstRect;
		/**
		 * True only while run is inside wait(); posting methods call notify only then, and
		 * otherwise the loop sees the new action on its next pass.
		 */
		private boolean wakeMe = false;
		private final int SLEEP = 0;
		private final int REDRAW = 1;
		private final int DIE = 2;
		private final int REDRAWDRAFT = 4;
		/**
		 * Visible patch: its size in screen pixels, at most the screen size, and its offset into
		 * the scaled page. The bitmap is patchW by patchH, and the core renders that window.
		 */
		private int patchW = 0, patchH = 0;
		private int patchX = 0, patchY = 0;

		/**
		 * Counts dirty-rectangle copies: the first two copy the whole visible patch, and later
		 * ones copy only the dirty rectangle.
		 */
		private int doubleBuffer = 0;

		private Bitmap bitmap;

		public DJThread(SurfaceHolder holder1, DallaVexUtil core1) {
			holder = holder1;
			core = core1;
			touchZoomMidpoint = new PointF(0, 0);
			srcRect = new Rect(0, 0, 0, 0);
			dstRect = new RectF(0, 0, 0, 0);
		}

		/**
		 * Integer.MIN_VALUE tells changePage to go to the first page, which also posts GOTOPAGE.
		 */
		public int openFile(String filePath) {
			int res = core.openFile(filePath);
			changePage(Integer.MIN_VALUE);
			return res;
		}
		
		public int openFile(byte[] data) {
			int res = core.openFile(data);
			changePage(Integer.MIN_VALUE);
			return res;
		}
		
		/**
		 * Calls core.openFile with no arguments before inserting, jumps to the new page and
		 * switches touch mode to pen drawing; returns the insert result.
		 */
		public int InsertEmptyPage(int w,int h,int index){
			core.openFile();
			int ret = core.insertEmptyPage(w, h, index);
			gotoPage(index);
			CurrAction = REDRAWDRAFT;
			return ret;
		}

		/**
		 * Only stores the size; scaling takes effect on the next GOTOPAGE or scalePageToScreen.
		 */
		public void newScreenSize(int width, int height) {
			screenWidth = width;
			screenHeight = height;
		}

		/**
		 * The switch has only a default case, so every key is reported as unhandled.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent msg) {
			boolean Handled = true;

			switch (keyCode) {
			default:
				Handled = false;
				break;
			}

			return Handled;
		}

		public boolean onKeyUp(int keyCode, KeyEvent msg) {
			boolean Handled = true;
			switch (keyCode) {
			default:
				Handled = false;
				break;
			}
			return Handled;
		}

		/**
		 * MIN_VALUE and MAX_VALUE mean the first and last page; any other delta is relative and
		 * clamped. Example: with 10 pages, at page 8, a delta of 5 gives 13, which is clamped to
		 * 9.
		 */
		public synchronized void changePage(int delta) {
			action = GOTOPAGE;
			if (delta == Integer.MIN_VALUE) {
				// signals 'start'
				actionPageNum = 0;
			} else if (delta == Integer.MAX_VALUE) {
				// signals 'end'
				actionPageNum = core.numPages - 1;
			} else {
				actionPageNum += delta;
				if (actionPageNum < 0)
					actionPageNum = 0;
				if (actionPageNum > (core.numPages - 1))
					actionPageNum = (core.numPages - 1);
			}
			// Wakes the loop only if it is waiting; otherwise it reads GOTOPAGE on its next pass.
			if (wakeMe) {
				wakeMe = false;
				notify();
			}
		}

		/**
		 * Absolute version of changePage: a negative number goes to page 0 and a number past the
		 * end goes to the last page.
		 */
		public synchronized void gotoPage(int pageNum) {
			action = GOTOPAGE;
			if (pageNum < 0) {
				actionPageNum = 0;
			} else if (pageNum > (core.numPages - 1)) {
				actionPageNum = (core.numPages - 1);
			} else {
				actionPageNum = pageNum;
			}
			if (wakeMe) {
				wakeMe = false;
				notify();
			}
		}

		/**
		 * Distance between the first two pointers, so it needs at least two; for example, pointers
		 * at (0,0) and (3,4) give 5.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		}

		/**
		 * Writes into the given point instead of allocating a new one on every move.
		 */
		private void midpoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		/**
		 * Maps pressure 0..1 onto the range 1..1023: 0.5 gives 512, 0 gives 1, and 1.0 gives 1024,
		 * which is clamped to 1023.
		 */
		private int getPressure(MotionEvent event) {
			int pressure = (int) (1024 * event.getPressure());
			if (pressure < 1)
				pressure = 1;
			else if (pressure > 1023)
				pressure = 1023;

			return pressure;
		}
		
		private int getPressure(float pressureF) {
			int pressure = (int) (1024 * pressureF);
			if (pressure < 1)
				pressure = 1;
			else if (pressure > 1023)
				pressure = 1023;

			return pressure;
		}

		/**
		 * blDraft selects REDRAWDRAFT (core.drawDraftPage) instead of REDRAW
		 * (core.drawAndroidPage). Setting action after notify still works, because the woken
		 * thread cannot resume until this synchronized method returns.
		 */
		private synchronized void forceRedraw(boolean blDraft) {
		    if (wakeMe) {
			wakeMe = false;
			notify();
		    }
		    
		    if (blDraft) {
		    	action = REDRAWDRAFT;
		    } else {
		    	action = REDRAW;
		    }
		}

		/**
		 * When the page is wider than the screen, x is kept between screenWidth - pageWidth and 0;
		 * when it is narrower, the page is centered. Example: page 1600, screen 1080 turns x =
		 * -600 into -520 and x = 40 into 0; a page of 800 gets x = 140. y is handled the same way.
		 */
		public synchronized void setPageOriginTo(int x, int y, boolean blDraft) {
			if (pageWidth >= screenWidth) {
				if ((pageWidth + x) < screenWidth)
					x = screenWidth - pageWidth;
				if (x > 0)
					x = 0;
			} else {
				x = (screenWidth - pageWidth) / 2;
			}
			if (pageHeight >= screenHeight) {
				if ((pageHeight + y) < screenHeight)
					y = screenHeight - pageHeight;
				if (y > 0)
					y = 0;
			} else {
				y = (screenHeight - pageHeight) / 2;
			}

			pageOriginX = x;
			pageOriginY = y;

			forceRedraw(blDraft);
		}

		/**
		 * Keeps the page point under touchZoomMidpoint in place while scaling, then pans by how
		 * far the fingers' midpoint moved since the last move. Example: anchor (500,500), origin 0
		 * and scale 1 give page point 500; at scale 2 the origin becomes 500 - 1000 = -500, before
		 * panning and clamping.
		 */
		public void setPageScaleTo(float scale, PointF midpoint,
				boolean blDraft) {
			// Holding the lock for the whole computation keeps scale, size and origin consistent
			// for the render thread; setPageOriginTo re-enters the same monitor.
			synchronized (this) {
				if (scale < minZoom)
					scale = minZoom;
				if (scale > maxZoom)
					scale = maxZoom;

				float fromOriginX, fromOriginY;

				// Work out the focusses in original 'unscaled' coordinates
				fromOriginX = (touchZoomMidpoint.x - pageOriginX) / pageScale;
				fromOriginY = (touchZoomMidpoint.y - pageOriginY) / pageScale;

				// Calculate the new page width and height (to the nearest pixel)
				pageWidth = (int) (core.pageWidth * scale + 0.5);
				pageHeight = (int) (core.pageHeight * scale + 0.5);
				pageScale = scale;

				int newPageOriginX, newPageOriginY;
				newPageOriginX = (int) (touchZoomMidpoint.x - (pageScale * fromOriginX));
				newPageOriginY = (int) (touchZoomMidpoint.y - (pageScale * fromOriginY));

				// The original focus of the page has moved to the new midpoint,
				// so offset our display to drag it over
				float midpointOffsetX = (midpoint.x - oldtouchZoomMidpoint.x);
				float midpointOffsetY = (midpoint.y - oldtouchZoomMidpoint.y);

				setPageOriginTo((int) (newPageOriginX + midpointOffsetX),
						(int) (newPageOriginY + midpointOffsetY), blDraft);
			}
		}

		/**
		 * pageMode 0 fits the whole page and 1 fits the width. Example: screen 1080×1920 and page
		 * 595×842 give ratios of about 1.815 and 2.280; mode 1 gives a 1080×1528 page at origin
		 * (0,0). Both modes set minZoom to the smaller ratio, so pinching cannot shrink the page
		 * below a whole-page fit.
		 */
		public void scalePageToScreen() {
			float widthRatio, heightRatio;
			widthRatio = (float) screenWidth / core.pageWidth;
			heightRatio = (float) screenHeight / core.pageHeight;

			synchronized (this) {
				switch (pageMode) {
				case 0:
					if (widthRatio < heightRatio) {
						pageScale = widthRatio;
					} else {
						pageScale = heightRatio;
					}
					break;
				case 1:
					pageScale = widthRatio;
					break;
				}
				minZoom = (widthRatio < heightRatio) ? widthRatio : heightRatio;
				pageWidth = (int) (core.pageWidth * pageScale + 0.5);
				pageHeight = (int) (core.pageHeight * pageScale + 0.5);

				// The origin is set directly, not through setPageOriginTo: in mode 0 the fitted
				// axis starts at 0 and the other axis is centered.
				switch (pageMode) {
				case 0:
					if (widthRatio < heightRatio) {
						pageOriginX = (screenWidth - pageWidth) / 2;
						pageOriginY = 0;
					} else {
						pageOriginX = 0;
						pageOriginY = (screenHeight - pageHeight) / 2;
					}
					break;
				case 1:
					pageOriginX = 0;
					pageOriginY = 0;
					break;
				}

				// Posts REDRAW, so the next pass of the loop renders at the new scale.
				forceRedraw(false);
			}
		}

		/**
		 * Sends one pen sample to the core in bitmap coordinates and copies the changed area to
		 * the surface. The core returns left, top, right and bottom in bitmap pixels, so W and H
		 * hold right and bottom, and the offset maps them back to screen coordinates.
		 */
		public void drawPen(float nowx, float nowy, int penState, int pressure) {
			int[] juxing;
			float fSrcToDstOffsetX = dstRect.left - srcRect.left;
			float fSrcToDstOffsetY = dstRect.top - srcRect.top;
			int x, y, W, H;
			x = y = W = H = -1;
			// Example: with dstRect.left 140 and srcRect.left 0, a touch at x = 300 is sent as
			// 160.5.
			float bmp_x = nowx - fSrcToDstOffsetX + 0.5f;
			float bmp_y = nowy - fSrcToDstOffsetY + 0.5f;
			// Pressure is passed only for a mouse or stylus tool type; other tools send 0.
			if (fingerType == MotionEvent.TOOL_TYPE_MOUSE || fingerType == MotionEvent.TOOL_TYPE_STYLUS) {
				juxing = core.drawPen(core.objID, penState, bmp_x, bmp_y,
						pressure);
			} else {
				juxing = core.drawPen(core.objID, penState, bmp_x, bmp_y,
						0);
			}
			if (juxing != null && juxing.length == 4) {
				x = juxing[0];
				y = juxing[1];
				W = juxing[2];
				H = juxing[3];
			}
			Rect dst = new Rect(x + (int) fSrcToDstOffsetX, y
					+ (int) fSrcToDstOffsetY, W + (int) fSrcToDstOffsetX, H
					+ (int) fSrcToDstOffsetY);
			Canvas canvas = null;
			// In GOTOPAGE mode the whole surface is repainted through doDraw instead of only the
			// dirty rectangle.
			if (CurrAction == GOTOPAGE) {
				canvas = holder.lockCanvas();
				doDraw(canvas);
				holder.unlockCanvasAndPost(canvas);
			} else {
				// src is rebuilt from dst after lockCanvas, so the bitmap area copied matches the
				// bounds dst holds once the canvas is locked.
				canvas = holder.lockCanvas(dst);
				x = dst.left;
				y = dst.top;
				W = dst.right;
				H = dst.bottom;
				Rect src = new Rect(x - (int) fSrcToDstOffsetX, y
						- (int) fSrcToDstOffsetY, W - (int) fSrcToDstOffsetX, H
						- (int) fSrcToDstOffsetY);
				if (canvas != null) {
					doubleBuffer++;
					if (doubleBuffer > 2) {
						canvas.drawBitmap(bitmap, src, dst, null);
					} else {
						canvas.drawBitmap(bitmap, srcRect, dstRect, null);
					}
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
		
		/**
		 * Sends every batched historical sample of a move to the core, then copies the union of
		 * their dirty rectangles in a single lock. The event's current position is not sent here.
		 */
		public void drawPenHistoryAll(MotionEvent event, int penState) {
			int[] juxing;
			int historySize = event.getHistorySize();
			float x1 = 0;
			float y1 = 0;
			float p1 = 0;
			float fSrcToDstOffsetX = dstRect.left - srcRect.left;
			float fSrcToDstOffsetY = dstRect.top - srcRect.top;

			int x, y, W, H;
			x = y = W = H = -1;
			for (int i = 0; i < historySize; i++) {
				x1 = event.getHistoricalX(i);
				y1 = event.getHistoricalY(i);
				p1 = event.getHistoricalPressure(i);
				float bmp_x = x1 - fSrcToDstOffsetX + 0.5f;
				float bmp_y = y1 - fSrcToDstOffsetY + 0.5f;
				if (fingerType == MotionEvent.TOOL_TYPE_STYLUS) {
					juxing = core.drawPen(core.objID, penState, bmp_x, bmp_y,
							getPressure(p1));
				} else {
					juxing = core.drawPen(core.objID, penState, bmp_x, bmp_y,
							0);
				}
				if (juxing != null && juxing.length == 4) {
					// A value of -1 means not set yet; after that the union keeps the smallest
					// left and top and the largest right and bottom. Example: (10,10,20,20) and
					// (15,5,30,18) give (10,5,30,20).
					if (x == -1) {
						x = juxing[0];
					} else {
						if (x > juxing[0]) {
							x = juxing[0];
						}
					}
					if (y == -1) {
						y = juxing[1];
					} else {
						if (y > juxing[1]) {
							y = juxing[1];
						}
					}
					if (W == -1) {
						W = juxing[2];
					} else {
						if (W < juxing[2]) {
							W = juxing[2];
						}
					}
					if (H == -1) {
						H = juxing[3];
					} else {
						if (H < juxing[3]) {
							H = juxing[3];
						}
					}
				}
			}
			Rect dst = new Rect(x + (int) fSrcToDstOffsetX, y
					+ (int) fSrcToDstOffsetY, W + (int) fSrcToDstOffsetX, H
					+ (int) fSrcToDstOffsetY);
			Canvas canvas = holder.lockCanvas(dst);
			if (canvas != null) {
				x = dst.left;
				y = dst.top;
				W = dst.right;
				H = dst.bottom;
				Rect src = new Rect(x - (int) fSrcToDstOffsetX, y
						- (int) fSrcToDstOffsetY, W - (int) fSrcToDstOffsetX, H
						- (int) fSrcToDstOffsetY);
				doubleBuffer++;
				if (doubleBuffer > 2) {
					canvas.drawBitmap(bitmap, src, dst, null);
				} else {
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
				}
				holder.unlockCanvasAndPost(canvas);
			}
		}

		/**
		 * Previous and current position of the primary pointer, updated on every event; the
		 * double-tap test compares them against a 30-pixel threshold.
		 */
		private float oldX = -1.f;
		private float oldY = -1.f;
		private float currX = 0.f;
		private float currY = 0.f;

		/**
		 * Converts the finger-up point to zoom-independent page coordinates: screen to bitmap,
		 * plus the patch offset to reach the scaled page, divided by pageScale, then scaled so the
		 * page width and height each span 0..50000. Example: page width 600 at scale 2, scaled x
		 * 600 → 300 → 25000.
		 */
		public void addSeal(float nowx, float nowy) {
			float fSrcToDstOffsetX = dstRect.left - srcRect.left;
			float fSrcToDstOffsetY = dstRect.top - srcRect.top;
			float nowx_temp = nowx - fSrcToDstOffsetX;
			float nowy_temp = nowy - fSrcToDstOffsetY;

			int page_x = (int) ((nowx_temp + patchX) / pageScale * 50000.f / core.pageWidth + 0.5);
			int page_y = (int) ((nowy_temp + patchY) / pageScale * 50000.f / core.pageHeight + 0.5);

			// Redraws only when the core reports that the seal was added.
			synchronized (this) {
				if (core.addSealNew(actionPageNum, page_x, page_y, sealPath,
						pfxPath, pfxPwd, S_ID, sealMode)) {
					forceRedraw(false);
				}
			}
		}

		/**
		 * CurrAction decides what a gesture does. Alongside it runs a double-tap test: two quick,
		 * close taps in the upper half go back a page, and in the lower half forward.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			fingerNum = event.getPointerCount();

			int action = event.getAction();
			
			// Only pointer 0's tool type is checked, for every pointer.
			fingerType= event.getToolType(0);

			oldX = currX;
			oldY = currY;
			currX = event.getX();
			currY = event.getY();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// Saves the drawing mode so an eraser or finger drag can override it for this
				// gesture and ACTION_UP can restore it.
				if (CurrAction == REDRAWDRAFT || CurrAction == GOTOPAGE) {
					CurrOldAction = CurrAction;
				}
				if (fingerType == MotionEvent.TOOL_TYPE_ERASER) {
					CurrAction = GOTOPAGE;
				} else if (fingerType == MotionEvent.TOOL_TYPE_FINGER && !isUseFingerWrite) {
					CurrAction = REDRAW;
				}
				if(isDownOne){
					isAllowGoToPage = true;
					down1Date = new Date();
					isDownOne = false;
				}else{
					if(isAllowGoToPage){
						down2Date = new Date();
						// The second press must start within 300 ms of the first release.
						if(down2Date.getTime() - up1Date.getTime() > 300){
							isAllowGoToPage = false;
						}
						// Movement is measured from the previous event, here the first tap's
						// release, so the second tap must land within 30 px of the first.
						if(currX - oldX > 30 || currX - oldX < -30 || currY - oldY > 30 || currY - oldY <-30){
							isAllowGoToPage = false;
						}
					}
					
					isDownOne = true;
				}
				switch (CurrAction){
				case 0:
					CurrAction = REDRAW;
					// falls through to start dragging
				case REDRAW:
					touchDragStartX = currX;
					touchDragStartY = currY;
					touchInitialOriginX = pageOriginX;
					touchInitialOriginY = pageOriginY;
					break;
				case REDRAWDRAFT:
					// Pen drawing rules out a double-tap page turn.
					isAllowGoToPage = false;
					drawPen(currX, currY, MotionEvent.ACTION_DOWN,
							getPressure(event));
					break;
				case GOTOPAGE:
					drawPen(currX, currY, 2, 0);
					break;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				switch (CurrAction) {
				case REDRAW:
					// Example: drag start (100,100), initial origin (-200,0), finger now at
					// (150,80) gives origin (-150,-20) before clamping.
					float x = touchInitialOriginX + event.getX()
							- touchDragStartX;
					float y = touchInitialOriginY + event.getY()
							- touchDragStartY;
					// A draft render runs at once; the timer below does a full render 50 ms after
					// the last move, because each move cancels the previous timer.
					setPageOriginTo((int) (x + 0.5), (int) (y + 0.5), true);
					if (timerPending) {
						pageTimer.cancel();
						timerPending = false;
					}
					pageTimer = new Timer();
					final Timer dragTimer = pageTimer;
					pageTimer.schedule(new TimerTask() {
						public void run() {
							setPageOriginTo((int) (x + 0.5), (int) (y + 0.5),
									false);
							dragTimer.cancel();
							timerPending = false;
						}
					}, 50);
					timerPending = true;
					break;
				case 2: {
					// Lifting to one finger ends the zoom; later moves do nothing until the next
					// down.
					if (fingerNum == 1) {
						CurrAction = 0;
						break;
					}
					// scale
					float newSpacing = spacing(event);
					// Example: initial scale 1.5 and spacing 200, new spacing 300 give 1.5 × 300 /
					// 200 = 2.25.
					final float newScale = (touchInitialScale * newSpacing) / touchInitialSpacing;
					
					midpoint(newtouchZoomMidpoint, event);
					setPageScaleTo(newScale, newtouchZoomMidpoint, true);
					
					// Updated after scaling, so the next move pans only by new finger motion.
					oldtouchZoomMidpoint.x = newtouchZoomMidpoint.x;
					oldtouchZoomMidpoint.y = newtouchZoomMidpoint.y;
					
					if (timerPending) {
						pageTimer.cancel();
						timerPending = false;
					}
					pageTimer = new Timer();
					final Timer zoomTimer = pageTimer;
					pageTimer.schedule(new TimerTask() {
						public void run() {
							setPageScaleTo(newScale, newtouchZoomMidpoint, false);
							zoomTimer.cancel();
							timerPending = false;
						}
					}, 50);
					timerPending = true;
					break;
				}
				case REDRAWDRAFT: {
					// Mouse moves send every batched sample; other tools send only the current
					// position with pressure.
					if(fingerType == MotionEvent.TOOL_TYPE_MOUSE){
						drawPenHistoryAll(event,0);
					}else{
						drawPen(currX, currY, 0, getPressure(event));
					}
					break;
				}
				case GOTOPAGE:{
					drawPen(currX, currY, 2, getPressure(event));
					break;
				}
				}

				break;
			}
			case MotionEvent.ACTION_UP:
				// First release: the tap is ruled out if the press lasted over 300 ms or the
				// pointer moved over 30 px since the previous event.
				if(isupOne && isAllowGoToPage){
					up1Date = new Date();
					if(up1Date.getTime() - down1Date.getTime() >  300){
						isAllowGoToPage = false;
					}
					if(currX - oldX > 30 || currX - oldX < -30 || currY - oldY > 30 || currY - oldY <-30){
						isAllowGoToPage = false;
					}
					isupOne = false;
				}else{
					if(isAllowGoToPage){
						up2Date = new Date();
						if(up2Date.getTime() - down2Date.getTime() >  300){
							isAllowGoToPage = false;
						}
						if(currX - oldX > 30 || currX - oldX < -30 || currY - oldY > 30 || currY - oldY <-30){
							isAllowGoToPage = false;
						}
					}
					isupOne = true;
					// Upper half goes to the previous page, lower half to the next; the turn runs
					// 100 ms later on a Timer thread and takes the thread's lock through
					// changePage.
					if(isAllowGoToPage){
						if(currY < screenHeight/2){
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
			 					public void run() {
			 						changePage(-1);
			 						timer.cancel();
			 					}
							}, 100);
							
						}else{
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
			 					public void run() {
			 						changePage(1);
			 						timer.cancel();
			 					}
							}, 100);
						}
					}
				}
				// After 300 ms both flags reset, so a later tap starts a new pair.
				setInit = new Timer();
				final Timer initTimer = setInit;
				setInit.schedule(new TimerTask() {
 					public void run() {
 						isDownOne = true;
 						isupOne = true;
 						initTimer.cancel();
 					}
				}, 300);

				switch (CurrAction) {
				case GOTOPAGE: {
					drawPen(currX, currY, MotionEvent.ACTION_UP, 0);
					break;
				}
				case REDRAWDRAFT: {
					drawPen(currX, currY, MotionEvent.ACTION_UP, 0);
					break;
				}
				// Seal placement is one-shot: mode 5 returns to 0 after this touch.
				case 5:
					addSeal(currX, currY);
					CurrAction = 0;
					break;

				}
				// Restores a pen or GOTOPAGE mode saved at the start of the gesture.
				switch(CurrOldAction){
				case GOTOPAGE:
				case REDRAWDRAFT:
					CurrAction = CurrOldAction;
					break;
				}
				CurrOldAction = 0;
				// falls through to end a pending zoom
			case MotionEvent.ACTION_POINTER_UP: {
				switch(CurrAction){
				case 2:
					CurrAction = 0;
					break;
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				// A second finger rules out a double-tap page turn.
				isAllowGoToPage = false;
				if (CurrAction == REDRAWDRAFT || CurrAction == GOTOPAGE) {
					CurrOldAction = CurrAction;
				}
				// Three or more fingers drag instead of zoom.
				if (fingerNum >= 3) {
					CurrAction = REDRAW;
					break;
				}
				touchInitialSpacing = spacing(event);
				touchInitialScale = pageScale;
				CurrAction = 2;
				midpoint(touchZoomMidpoint, event);
				oldtouchZoomMidpoint.x = touchZoomMidpoint.x;
				oldtouchZoomMidpoint.y = touchZoomMidpoint.y;
				break;
			}
			}
			return true;
		}

		@Override
		public void run() {
			// Starts with GOTOPAGE so the first pass loads and fits the current page.
			action = GOTOPAGE;
			while (action != DIE) {
				int localAction;
				synchronized (this) {
					// With no pages the loop sleeps whatever command was posted.
					if (core.numPages == 0)
						action = SLEEP;
					// Loops because wait can return spuriously or by an interrupt, which is
					// swallowed here.
					while (action == SLEEP) {
						wakeMe = true;
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}

					// Works out the visible patch. Example: page 1600×2000, screen 1080×1920,
					// origin (-200,-50) give a 1080×1920 patch at (200,50), with src and dst both
					// (0,0,1080,1920). A page 800 wide at origin x = 140 gives patchW 800, patchX
					// 0, dst left 140 and right 940, and src 0..800.
					if (action == GOTOPAGE
							|| (action == REDRAW || action == REDRAWDRAFT)) {
						patchW = pageWidth;
						patchH = pageHeight;
						patchX = -pageOriginX;
						patchY = -pageOriginY;

						if (patchX < 0)
							patchX = 0;
						if (patchW > screenWidth)
							patchW = screenWidth;
						srcRect.left = 0;
						// A patch that runs past the page edge is shifted back, and srcRect.left
						// takes up the difference.
						if ((patchX + patchW) > pageWidth) {
							srcRect.left += (patchX + patchW) - pageWidth;
							patchX = pageWidth - patchW;
						}
						if (patchY < 0)
							patchY = 0;
						if (patchH > screenHeight)
							patchH = screenHeight;
						srcRect.top = 0;
						if ((patchY + patchH) > pageHeight) {
							srcRect.top += (patchY + patchH) - pageHeight;
							patchY = pageHeight - patchH;
						}

						dstRect.left = pageOriginX;
						if (dstRect.left < 0)
							dstRect.left = 0;
						dstRect.top = pageOriginY;
						if (dstRect.top < 0)
							dstRect.top = 0;
						dstRect.right = dstRect.left + patchW;
						srcRect.right = srcRect.left + patchW;
						// Clips src and dst to the screen, shrinking both by the same amount.
						if (srcRect.right > screenWidth) {
							dstRect.right -= (srcRect.right - screenWidth);
							srcRect.right = screenWidth;
						}
						if (dstRect.right > screenWidth) {
							srcRect.right -= (dstRect.right - screenWidth);
							dstRect.right = screenWidth;
						}
						dstRect.bottom = dstRect.top + patchH;
						srcRect.bottom = srcRect.top + patchH;
						if (srcRect.bottom > screenHeight) {
							dstRect.bottom -= (srcRect.bottom - screenHeight);
							srcRect.bottom = screenHeight;
						}
						if (dstRect.bottom > screenHeight) {
							srcRect.bottom -= (dstRect.bottom - screenHeight);
							dstRect.bottom = screenHeight;
						}
					}

					// The command is copied and reset while still locked, so a command posted
					// during rendering is picked up on the next pass.
					localAction = action;
					if (action != DIE)
						action = SLEEP;
				}

				switch (localAction) {
				case GOTOPAGE:
					// Core work runs outside the lock, so touch handlers can update the geometry
					// meanwhile.
					core.gotoPageNew(actionPageNum);

					// Make sure the page is visible
					scalePageToScreen();
					break;
				case REDRAWDRAFT:
				case REDRAW:
					// A new bitmap is made only when the patch size changes, and the old one is
					// detached from the core first.
					if ((bitmap == null) || (bitmap.getWidth() != patchW)
							|| (bitmap.getHeight() != patchH)) {
						if (bitmap != null)
							core.detachPageBmp(bitmap, core.objID);
						bitmap = Bitmap.createBitmap(patchW, patchH,
								Bitmap.Config.ARGB_8888);
						core.attachPageBmp(bitmap, core.objID);
					}
					// The core renders the patch window at pageScale on both axes.
					core.setAndroidPageInfo(core.objID, pageScale, pageScale, patchX, patchY, patchW, patchH);
					
					// Draw the bitmap relative to global zoom:
					if (REDRAWDRAFT == localAction) {
						core.drawDraftPage(core.objID);
					} else {
						core.drawAndroidPage(core.objID);
					}
							
					Canvas c = null;
					try {
						// lockCanvas can return null; doDraw and the finally block both check for
						// it.
						c = holder.lockCanvas(null);
						synchronized (holder) {
							doDraw(c);
						}
					} finally {
						if (c != null) {
							holder.unlockCanvasAndPost(c);
						}
					}
					break;
				}
			}
		}

		/**
		 * Fills gray, which shows around a page smaller than the screen, then copies the patch;
		 * nothing is drawn before the first bitmap exists.
		 */
		protected void doDraw(Canvas canvas) {

			if (canvas == null) {
				return;
			}

			if (bitmap != null) {
				canvas.drawRGB(128, 128, 128);
				canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			}
		}
	}
}
