package net.draravel.flappy.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.draravel.flappy.FlappySpider;
import net.draravel.flappy.GamePerf;
import net.draravel.flappy.MenuActivity;
import net.draravel.flappy.ObjectPool;
import net.draravel.flappy.game.hockey.world.Vector;
import net.draravel.flappy.game.spider.GameAudio;
import net.draravel.flappy.mp.DataMP;
import net.draravel.flappy.mp.MPNetwork;
import net.draravel.flappy.mp.packet.Packet;
import net.draravel.flappy.mp.packet.ProtocollVersion;

public abstract class IGame
{
	//Magán állandó szöveg
	private static final String
		 TXT_OPPREADY="Ellenfeled m\u00e1r k\u00e9szen \u00e1ll."
		,TXT_PRESSIFREADY="\u00c9rints ide, ha k\u00e9szen \u00e1llsz"
		,TXT_WAITFOROPP="V\u00e1rj, am\u00edg ellenfeled is k\u00e9szen \u00e1ll"
		,TXT_PRESSTOSTART="\u00c9rints ide a j\u00e1t\u00e9k ind\u00edt\u00e1s\u00e1hoz"
		,TXT_COMPATWAITING="V\u00e1rakoz\u00e1s a kompatibilit\u00e1s ellen\u0151rz\u00e9s\u00e9re..."
		,TXT_COMPATERRSELF="Friss\u00edts j\u00e1t\u00e9kot!"
		,TXT_COMPATERROPP="Friss\u00edtse a j\u00e1t\u00e9kot az ellenfeled!"
	;// Eszkötz TXT_* konstansok
	
	/**
	 * Bounds of the fixed prompts, measured once in the constructor so rendering can centre them
	 * without measuring each frame.
	 */
	private final Rect
		 TXTPERF_OPPREADY=new Rect()
		,TXTPERF_PRESSIFREADY=new Rect()
		,TXTPERF_WAITFOROPP=new Rect()
		,TXTPERF_PRESSTOSTART=new Rect()
		,TXTPERF_COMPATWAITING=new Rect()
		,TXTPERF_COMPATERRSELF=new Rect()
		,TXTPERF_COMPATERROPP=new Rect()
	;// Eszkötz TXTPERF_* konstansok
	
	private String playtextanim_prev;	//playtextanim utolsóért szöveg
	
	//Szinkron állapotok
	public volatile boolean playing;	//Játszanak-e
	public boolean
		 selfready			//Magunk készen állapot
		,oppready;			//Ellenfél készen állapot
	public boolean pausable;
	
	
	protected MPNetwork mp; 		//Bluetooth
	
	public final GameData gdata;	//Játékadatok
	protected final GameAudio audio;	//Hangeffektusok
	
	/**
	 * Any other value except 1 shows the "update yourself" prompt in renderCompatStatus.
	 */
	public int compatStatus;	//Kompatibilitás állapot (0: folyamatban, 1: megegyezik, -1/-3: az ellenfélnek kell frissíteni)
	
	protected String perfStatS0,perfStatS1,perfStatS2;
	private boolean perfStatVisible;
	
	/**
	 * True at start so the first tickMP calls prepareGame. tickMP itself never clears it.
	 */
	protected boolean prepareScheduled=true;	
	
	protected final Paint
		 scoreStyle=new TextPaint()		//Pontszám szöveg
		,smallTextStyle=new TextPaint();	//Kis pontszám szöveg
		
	public final Paint scoreTStyle=new TextPaint();	//Pontszám szélességét számoló modell
		
	public final Paint subcolStyle=new Paint();	//Segédfeliratok bal oldalánál lévő téglalap
	
	protected GamePerf perf;	//Játék teljesítménye
	
	private int playtextanim=-20;	//Szöveg animációhoz x-offset
	
	protected Rect scorerectcache=new Rect();	//Szövegméret gyorsítótár
	
	/**
	 * Stays -1 until onPlayStarted stores System.nanoTime().
	 */
	protected long playstart=-1;	//Játékindítás nanotimestamp, -1 ha nincs edig elindítva
	
	
	/**
	 * Entries are never removed. A vector is reused when the same action index touches again.
	 */
	private final Map<Integer,Vector> fingers=new HashMap<>();	//Ujjak érintési kezdőpontjai index szerint
	
	// <editor-fold defaultstate="collapsed" desc="Initializer Block">
	{//Kezdőérékek
		// Runs before the constructor body, so the text sizes are set before the bounds are
		// measured there.
		smallTextStyle.setTextSize(10);
		scoreStyle.setTextSize(20);
		
		scoreTStyle.setTextSize(20);
	}// Kezdőérékek
	// </editor-fold>
	
	public IGame(GameData gdata)
	{
		audio=gdata.gaudio();
		this.gdata=gdata;
		perf=gdata.perf();
		mp=gdata.mpnetw();
		
		scoreStyle.getTextBounds(TXT_OPPREADY, 0, TXT_OPPREADY.length(), TXTPERF_OPPREADY);
		scoreStyle.getTextBounds(TXT_PRESSIFREADY, 0, TXT_PRESSIFREADY.length(), TXTPERF_PRESSIFREADY);
		scoreStyle.getTextBounds(TXT_WAITFOROPP, 0, TXT_WAITFOROPP.length(), TXTPERF_WAITFOROPP);
		scoreStyle.getTextBounds(TXT_PRESSTOSTART, 0, TXT_PRESSTOSTART.length(), TXTPERF_PRESSTOSTART);
		
		smallTextStyle.getTextBounds(TXT_COMPATWAITING, 0, TXT_COMPATWAITING.length(), TXTPERF_COMPATWAITING);
		smallTextStyle.getTextBounds(TXT_COMPATERROPP, 0, TXT_COMPATERROPP.length(), TXTPERF_COMPATERROPP);
		smallTextStyle.getTextBounds(TXT_COMPATERRSELF, 0, TXT_COMPATERRSELF.length(), TXTPERF_COMPATERRSELF);
	}// IGame(GameData)
	
	public void touched(float x, float y, int fingerID) {} //Új érintkezés
	public void touchMoved(float x, float y, int fingerID) {} //Érintkezési pontok mozgatása
	public void touchUp(int fingerID) {} //Érintés vége
	public abstract void tick();	//Játék léptetése
	public abstract void render(Canvas g);	//Játék átrajzolása
	
	/**
	 * In MP a dropped link quits the game. The alert reason is added only when isConnectionLost()
	 * is true, not when this side quit.
	 */
	protected void tickMP()
	{
		if(gdata.isMP() && !mp.isConnected())
		{
			Log.d("FlappyCircle","Quitting because connection lost");
			
			Bundle quit=new Bundle();
			
			if(mp.isConnectionLost())
			{
				quit.putString("deferalert.reason", "Elveszett a kapcsolat");
				
				Log.d("FlappyCircle","Put deferalert.reason");
			}// isConnectionLost()
			else
			{
				Log.d("FlappyCircle","Disable MP end deferalert because we quitted");
			}// else->isConnectionLost()
			
			quit.putString("deferalert.title", "MP vége");
			
			FlappySpider.app(gdata.ctx).quitGame(quit,gdata.ctx);
		}// Ha elveszett a Bluetoothkapcsolat
		else
		{
			if(prepareScheduled)
				prepareGame();
			
			final long perfMeasreStartTimeNS=System.nanoTime();
			
			if(gdata.isMP())
			{
				DataMP mpinput=mp.data();
				
				while(mpinput.hasNewPacket())
				{
					Packet packet=mpinput.get();
					
					// A non-version packet that arrives while compatStatus is not 1 marks the
					// opponent as needing an update (-3). A ProtocollVersion sets 1 before it
					// runs, and its execute turns a version mismatch into -1 or -2.
					if(!(packet instanceof ProtocollVersion) && compatStatus!=1) {
						compatStatus=-3;
					}// Csomag verzió előtt érkezett
					
					//Verziócsomag után kompatibilisnek tekintjük, ha egyezik
					if(packet instanceof ProtocollVersion)
						compatStatus=1;
					
					// An IOException is reported through crash(), and the loop still marks the
					// packet read.
					try {
						packet.execute(this);
					}// try{packet.execute}
					catch(IOException ex){
						FlappySpider.app(gdata.ctx).crash(ex, "Executing "+packet);
					}
					
					mpinput.packetRead();
				}// Csomagolvasás ciklus
			}// Ha többjátékos
			
			// Stored in microseconds. It is also measured in single player, where no packets are
			// read.
			perf.tickMPRead=(System.nanoTime()-perfMeasreStartTimeNS)/1000L;
		}// Adatok beolvasása
	}// tickMP()
	
	public void schedulePrepare() {
		prepareScheduled=true;
		
		Log.d("FlappyCircle","Scheduled prepare");
	}// schedulePrepare()
	
	protected abstract void prepareGame();
	
	public void onPacketReceived(int type) {
		Log.d("BTMP","New packet: "+type);
	}// onPacketReceived(int)
	
	public void stop() {
		Log.i("FlappyCircle","Stopping...");
		
		if(mp != null) {
			mp.markQuit();
			mp.disconnect();
		}// Ha van hálózat, bontjuk a kapcsolatot
	}// stop()
	
	
	//Ha mindkét fél készen áll, indul a játék
	public void stateChanged() {
		if(selfready && oppready)
		{
			Log.d("FlappyCircle","selfready && oppready == true -> playing = true!");
			playing=true;
			onPlayStarted();
		}// if oppready&&selfready->onPlayStarted
	}// stateChanged()
	
	protected void onPlayStarted() {
		playstart=System.nanoTime();
	}// onPlayStarted()
	
	public void renderPerfStat(Canvas g)
	{
		// Three lines stack upward and end at y=80. With a line height of 8 they sit at 64 (S0),
		// 72 (S2) and 80 (S1).
		if(perfStatVisible)
		{
			//Szöveg megjelenítése
			g.drawText(perfStatS0,0,80-TXTPERF_COMPATWAITING.height()*2,smallTextStyle);
			g.drawText(perfStatS1,0,80,smallTextStyle);
			g.drawText(perfStatS2,0,80-TXTPERF_COMPATWAITING.height(),smallTextStyle);
		}// Ha látszik
	}// renderPerfStat(Canvas)
	
	public void menuButtonPressed() {
		perfStatVisible=!perfStatVisible;
	}// menuButtonPressed()
	
	/**
	 * Prompts are centred on the virtual screen: a text 120 wide starts at 150-60=90.
	 */
	protected void renderCompatStatus(Canvas g)
	{
		if(compatStatus!=1)
		{
			if(compatStatus==0) {
				playtextanim_prev=TXT_COMPATWAITING;
				g.drawText(TXT_COMPATWAITING, gdata.scrw()/2-TXTPERF_COMPATWAITING.width()/2,100, smallTextStyle);
			}// Ha nem ellenőrizték a kompatibilitást
			else if(compatStatus==-1 || compatStatus==-3) {
				playtextanim_prev=TXT_COMPATERROPP;
				g.drawText(TXT_COMPATERROPP, gdata.scrw()/2-TXTPERF_COMPATERROPP.width()/2,100, smallTextStyle);
			}// Ha az ellenfél a rosszabb
			else {
				playtextanim_prev=TXT_COMPATERRSELF;
				g.drawText(TXT_COMPATERRSELF, gdata.scrw()/2-TXTPERF_COMPATERRSELF.width()/2,100, smallTextStyle);
			}// Ha nekünk kell frissíteni
		}// Ha nem jó a kompatibilitás
	}// renderCompatStatus(Canvas)
	
	protected void drawReady(Canvas g)
	{
		//Játékindításra
		if(!gdata.isMP()) {
			playtextanim_prev=TXT_PRESSTOSTART;
			g.drawText(TXT_PRESSTOSTART, gdata.scrw()/2-TXTPERF_PRESSTOSTART.width()/2,100,scoreStyle);
		}// Ha egyjátékos (Single player/practice)-> Egyszerű érintéssel lehet indítani
		else if(selfready) {
			playtextanim_prev=TXT_WAITFOROPP;
			g.drawText(TXT_WAITFOROPP,gdata.scrw()/2-TXTPERF_WAITFOROPP.width()/2,100,scoreStyle);
		}// Ha készen állunk, várjunk ellenfélre
		else{
			playtextanim_prev=TXT_PRESSIFREADY;
			g.drawText(TXT_PRESSIFREADY,gdata.scrw()/2-TXTPERF_PRESSIFREADY.width()/2,100,scoreStyle);
		}// Ha nem állunk készen
		
		if(gdata.isMP()) {
			if(oppready && !selfready)
				g.drawText(TXT_OPPREADY,gdata.scrw()/2-TXTPERF_OPPREADY.width()/2,30,scoreStyle);
			
			String mpinfo=MenuActivity.btmp.info();	//Ellenfél címszála
			// The opponent info can change, so it is measured every frame into the shared
			// scorerectcache.
			scoreStyle.getTextBounds(mpinfo, 0, mpinfo.length(), scorerectcache);
			g.drawText(mpinfo,gdata.scrw()/2-scorerectcache.width()/2,40,scoreStyle);
		}// Ha multiplayer
	}// drawReady(Canvas)
	
	public void updatePerfStat()
	{
		//Szöveg megjelenítése (Bal sarkok)
		perfStatS1="FPS: "+perf.fps+"("+perf.draw/1000+" \u03bcs); TPS: "+perf.tps+"("+perf.tick/1000+" \u03bcs)"
				+"; VecPoolSize: "+ObjectPool.count();
		perfStatS2="MPSendPos:"+perf.tickMPWriteMove+",ReadMP:"+perf.tickMPRead+";DrawScore:"+
				perf.drawScore/1000+",DrawCols:"+perf.drawCols/1000;
	}// updatePerfStat()
	
	public void mouseEvent(MotionEvent event)
	{
		final int pindex=event.getActionIndex();
		
        // ACTION_DOWN and ACTION_POINTER_DOWN fall through to ACTION_MOVE with no break, so a new
        // touch also reports touchMoved for every pointer.
        switch(event.getActionMasked()){
        
        	case MotionEvent.ACTION_DOWN:
        	case MotionEvent.ACTION_POINTER_DOWN:
        	{
        		int x=gdata.getView().convertToUnrealX(event.getX(pindex)),
        				y=gdata.getView().convertToUnrealY(event.getY(pindex));
 
        		if(fingers.containsKey(pindex)) {
        			fingers.get(pindex).set(x,y);
        		}// Ha volt már ilyen indexű ujj
        		else fingers.put(pindex, ObjectPool.vector().set(x, y));
        		
        		touched(x,y,pindex);
        	}// ACTION_DOWN, továbbmegy az ACTION_MOVE ágra
        	
        	case MotionEvent.ACTION_MOVE:
        	{
        		// touchMoved gets the pointer index i, the same numbering used as the key in
        		// fingers.
        		for(int i=0;i < event.getPointerCount();i++) //Ujjtasznyomok végigmozgatása
        			touchMoved(gdata.getView().convertToUnrealX(event.getX(i)),
        					gdata.getView().convertToUnrealY(event.getY(i)),
        					i);
        	}// ACTION_MOVE
        	break;
        	
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_POINTER_UP:
        		// touchUp leaves the fingers entry in place.
        		touchUp(pindex);
        	break;
        	
        	default:{}
        }// OnTouchListener::onTouch->SWITCH(event.getAction())
	}// mouseEvent(MotionEvent)
	
	/**
	 * Returns null for an index that has never touched.
	 */
	protected Vector getTouchStart(int id) {
		return fingers.get(id);
	}// getTouchStart(int)
}// IGame.java
