/*
 * Shows end-of-game dialogs for an IGame. Each public Handler, when it gets a Message, builds an
 * AlertDialog on the game's activity: one reports a loss with the score, the other reports a
 * dropped multiplayer link.
 */
package net.draravel.flappy.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import net.draravel.flappy.MenuActivity;

/**
 * A játékok felhasználói beviteli felületének keretrendszere
 *
 */
public class GameUI
{
	/**
	 * Supplies gdata, whose ctx hosts the dialogs and whose highScore() fills the loss text.
	 */
	private final IGame game;	//Felhasználói beviteli felület birtoklő osztály
	
	public GameUI(IGame game) {
		this.game=game;
	}// GameUI(IGame)
	
	/**
	 * The no-arg Handler binds to the Looper of the thread that builds GameUI, so that thread
	 * needs one. msg.obj is put after "Nekiütköztél" and msg.what is shown as the score.
	 */
	public Handler lose=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.d("FlappyCircle","Handling lose in GameUI...");
			
			AlertDialog.Builder exitAfterRetryAlertBuilder = new AlertDialog.Builder(game.gdata.ctx);
			exitAfterRetryAlertBuilder
				.setTitle("Gémóver")
				.setMessage("Nekiütköztél "+msg.obj+", úgyhogy elvesztetted a játékot. \n"
						+"Pont: "+msg.what+"\n"
						+"High score: "+game.gdata.highScore()+"\n")
				.setPositiveButton("Újrakezdés",
						new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}
				)
				.show();
			
			Log.i("FlappyCircle","Handled lose in GameUI");
		}// handleMessage(Message)
	};// lose::Handler
	
	/**
	 * msg.obj names the lost peer; pressing OK starts MenuActivity from the game's activity.
	 */
	public Handler lostConnection=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.d("FlappyCircle","Handling lost connection in GameUI...");
			
			AlertDialog.Builder builder=new AlertDialog.Builder(game.gdata.ctx);
			builder.setTitle("MP vége");
			builder.setMessage("Elveszett a kapcsolat a következővel: "+msg.obj);
			
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di,int i) {
					game.gdata.ctx.startActivity(new Intent(game.gdata.ctx,MenuActivity.class));
				}// onClick()
			});// OnClickListener::builder->OK
			
			builder.create().show();
			
			Log.d("FlappyCircle","Handled lost connection in GameUI");
		}// handleMessage(Message)
	};//GameUI::LostConnection::Handler
}// GameUI.java
