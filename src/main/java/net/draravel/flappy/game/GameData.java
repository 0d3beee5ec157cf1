package net.draravel.flappy.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import net.draravel.flappy.GamePerf;
import net.draravel.flappy.GameView;
import net.draravel.flappy.MainActivity;
import net.draravel.flappy.MenuActivity;
import net.draravel.flappy.game.hockey.FlappyHockey;
import net.draravel.flappy.game.spider.FlappyCircle;
import net.draravel.flappy.game.spider.GameAudio;
import net.draravel.flappy.game.spider.Skin;
import net.draravel.flappy.game.spider.flappy6a.Csernyak;
import net.draravel.flappy.game.spider.flappy6a.DefaultSkin;
import net.draravel.flappy.mp.MPNetwork;

public class GameData
{
	/**
	 * Virtual screen size; IGame centres its prompts on scrw()/2, so with 300 the centre is x=150.
	 */
	private final int scrw=300,scrh=500;		//Virtuális képernyő méret
	
	
	
	private GamePerf perf=new GamePerf();	//Játék teljesítménye
	
	public final Activity ctx;				//Játékot birtoklő előtér Activity
	private final String game;				//Játék Shared Preferences neve
	private SharedPreferences conf;				//Shared Preferences osztály a beállításokhoz
	private SharedPreferences.Editor set;		//Shared Preferences Editor a beállítások átírására
	
	public Skin skin;						//Skin
	
	
	public GameData(Activity ctx,String game) {
		this.ctx=ctx; this.game=game;
	}// GameData(Activity,String)
	
	/**
	 * Must run before any settings getter or setter, since conf and set stay null until here.
	 * Returns this so calls can be chained.
	 */
	public GameData load()
	{
		conf=ctx.getSharedPreferences(game, Context.MODE_PRIVATE);	//Új SharedPreferences
		set=conf.edit();											//Új Editor a SharedPreferenceshoz
		
		// A stored maximum of 0 skips the check. A missing score.hash defaults to the expected
		// hash, so that passes too.
		if(conf.getInt("score5.max", 0) != 0) //Ha van már elmentett eredmény
		{
			//A pontszám szöveges alakjának hash-e, ezzel ellenőrizzük a kézi átírást
			int hash=String.valueOf(conf.getInt("score5.max", 0)).hashCode();
			
			//Ha a mentett hash nem egyezik a pontszáméval, a pontszámot átírták
			if(conf.getInt("score.hash",hash) != hash)
				throw new RuntimeException("Hack, hekk, hakk. Eredmény: rántájmekszepsön.");
		}
		
		//Skin kiválasztása az Intent alapján
		if(ctx.getIntent().getBooleanExtra("csam", false))
			skin=new Csernyak();
		else skin=new DefaultSkin();
		
		return this;
	}// load()
	
	public void stop() {
		set.commit();
	}// stop()
	
	public String gameMode() {
		return ctx.getIntent().getStringExtra("gamemode");
	}// gameMode()
	
	
	private boolean sppcache,pvpcache,mpcache;
	/**
	 * Each underscore flag is assigned the result itself, so only a true result is kept and a
	 * false one re-reads the Intent on every call. A missing gamemode extra makes equals throw
	 * NullPointerException.
	 */
	private boolean _sppcache,_pvpcache,_mpcache;	//Van-e már cache-elt igaz eredmény
	
	public int highScore() {
		return conf.getInt("score5.max", 0);
	}// highScore()
	
	/**
	 * Score and hash are written together so the next load() check accepts the score.
	 */
	public void highScore(int val) {
		set.putInt("score5.max", val);
		set.putInt("score.hash", String.valueOf(val).hashCode());
		set.commit();
	}// highScore(int)
	
	public boolean isMP()
	{
		boolean res;
		if(_mpcache)
			res=mpcache;
		else _mpcache=mpcache=res=gameMode().equals("mp"); 
		return res;
	}// isMP()
	
	public boolean isSP()
	{
		// Any mode other than "mp", practice and pvp included, counts as single player.
		return _mpcache ? !mpcache : !isMP();
	}// isSP()
	
	public boolean isPractice()
	{
		boolean res;
		if(_sppcache)
			res=sppcache;
		else _sppcache=sppcache=res=gameMode().equals("practice");
		
		return res;
	}// isPractice()
	
	public boolean isPvP()
	{
		boolean res;
		if(_pvpcache)
			res=pvpcache;
		else _pvpcache=pvpcache=res=gameMode().equals("pvp");
		
		return res;
	}// isPvP()
	
	
	
	public int scrw() { 
		return scrw;
	}// scrw()
	
	public int scrh() {
		return scrh;
	}// scrh()
	
	
	
	/**
	 * Stored in nanoseconds. Without timetracker2.total, timetracker1.total is read as
	 * milliseconds and scaled by 1,000,000.
	 */
	public long totalPlayedTime() {
		return conf.getLong("timetracker2.total",conf.getLong("timetracker1.total", 0)*1000000L);
	}// totalPlayedTime()
	
	public void totalPlayedTime(long val) {
		set.putLong("timetracker2.total", val);
		set.commit();
	}// totalPlayedTime(long)
	
	public void soundEnabled(boolean val) {
		set.putBoolean("audio.enabled", val);
		set.commit();
	}// soundEnabled(boolean)
	
	public boolean soundEnabled() {
		return conf.getBoolean("audio.enabled", true);
	}// soundEnabled()
	
	public GamePerf perf() { return perf; }
	
	/**
	 * Fields are not zero-padded: 3,723 seconds gives 1:2:3 before the fraction.
	 */
	public String humanTotalPlayedTime()
	{
		long tptns=totalPlayedTime();	//Játszott idő
		long tptms=tptns/1000000L;
		
		long tpt=tptms/1000L;			//Másodperc: ezredmásodperc/1000
		long h=tpt/3600;				//Óra: sec/(60*60)
		long m=tpt/60%60;				//Perc: sec/60%60
		long s=tpt%60;					//Sec: sec%60
		
		return h+":"+m+":"+s+"."+tptms%1000;
	}// humanTotalPlayedTime()
	
	public IGame createGame()
	{
		final String gid=ctx.getIntent().getStringExtra("game");	//Játék ID
		IGame game;													//Játék
		
		// Unknown IDs throw IllegalArgumentException, and a missing "game" extra throws
		// NullPointerException.
		if(gid.equals("FlappyCircle"))
			game=new FlappyCircle(this);
		else if(gid.equals("FlappyHockey"))
			game=new FlappyHockey(this);
		else throw new IllegalArgumentException("Unknown game: "+gid);
		
		return game;
	}// createGame()
	
	public MPNetwork mpnetw() {
		return 
				MenuActivity.btmp;
	}// mpnetw()
	
	public GameAudio gaudio() {
		return GameAudio.instance;
	}// gaudio()
	
	/**
	 * ctx must be a MainActivity, otherwise this throws ClassCastException.
	 */
	public GameView getView() {
		return ((MainActivity)ctx).gameView;
	}// getView()
}// GameData.java
