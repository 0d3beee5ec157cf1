/*
 * Adds the hockey entries to the game menu. initImpl wires two buttons that each start
 * MainActivity with the extra game set to FlappyHockey and gamemode set to sp or pvp, then makes
 * both buttons visible. getGameCodename returns the same FlappyHockey name.
 */
package net.draravel.flappy.game.hockey;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import net.draravel.flappy.MainActivity;
import net.draravel.flappy.MenuActivity;
import net.draravel.flappy.R;

public class HockeyMenuActivity extends MenuActivity {

    @Override
    protected void initImpl() {
        // Both listeners build the same Intent and differ only in the gamemode value: sp here and
        // pvp below.
        findViewById(R.id.hspbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("FlappyCircle", "Launching HSP...");
                final Intent i = new Intent(HockeyMenuActivity.this, MainActivity.class);
                i.putExtra("gamemode", "sp");
                i.putExtra("game", "FlappyHockey");
                HockeyMenuActivity.this.startActivity(i);
            }
        });
        findViewById(R.id.hspbtn).setVisibility(View.VISIBLE);

        findViewById(R.id.hpvpbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("FlappyCircle", "Launching HSP...");
                final Intent i = new Intent(HockeyMenuActivity.this, MainActivity.class);
                i.putExtra("gamemode", "pvp");
                i.putExtra("game", "FlappyHockey");
                HockeyMenuActivity.this.startActivity(i);
            }
        });
        findViewById(R.id.hpvpbtn).setVisibility(View.VISIBLE);
    }

    @Override
    public String getGameCodename() {
        return "FlappyHockey";
    }
}
