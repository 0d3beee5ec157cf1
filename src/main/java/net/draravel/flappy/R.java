package net.draravel.flappy;

public final class R {
public static final class id {
public static final int audioEnabled=0x7f07000d;
public static final int chatbox=0x7f070005;
public static final int chatview=0x7f070003;
public static final int closebtn=0x7f070010;
public static final int csam=0x7f07000e;
public static final int devlist=0x7f070002;
public static final int gm2settings=0x7f070011;
public static final int hostbtn=0x7f07000a;
public static final int hpvpbtn=0x7f070007;
public static final int hspbtn=0x7f070006;
public static final int mpbtn=0x7f070009;
public static final int msg=0x7f07000c;
public static final int pbar=0x7f070000;
public static final int practbtn=0x7f07000b;
public static final int sendbtn=0x7f070004;
public static final int spbtn=0x7f070008;
public static final int srvbtn=0x7f070001;
public static final int text_textview=0x7f07000f;
}
public static final class menu {
public static final int gm2_actionbar=0x7f060000;
}
public static final class attr {
}
public static final class raw {
public static final int csam_awsnap1=0x7f040000;
public static final int csam_besilence1=0x7f040001;
public static final int csam_besilence2=0x7f040002;
public static final int csam_bird=0x7f040003;
public static final int csam_colpass1=0x7f040004;
public static final int csam_dont1=0x7f040005;
public static final int csam_fail1=0x7f040006;
public static final int csam_fail2=0x7f040007;
public static final int csam_fail3=0x7f040008;
public static final int csam_gameover1=0x7f040009;
public static final int csam_jump1=0x7f04000a;
public static final int csam_jump2=0x7f04000b;
public static final int csam_jump3=0x7f04000c;
public static final int csam_photo=0x7f04000d;
public static final int csam_photo2=0x7f04000e;
public static final int csam_photo3=0x7f04000f;
public static final int csam_photo4=0x7f040010;
public static final int csam_win1=0x7f040011;
public static final int fail=0x7f040012;
public static final int fall=0x7f040013;
public static final int fall2=0x7f040014;
public static final int jump=0x7f040015;
public static final int select=0x7f040016;
public static final int vmi=0x7f040017;
public static final int win=0x7f040018;
}
public static final class string {
public static final int app_name=0x7f050000;
}
public static final class drawable {
public static final int ic_action_send=0x7f020000;
public static final int ic_launcher=0x7f020001;
public static final int valami=0x7f020002;
public static final int vmi=0x7f020003;
}
public static final class layout {
public static final int devchooser=0x7f030000;
public static final int gm=0x7f030001;
public static final int main=0x7f030002;
public static final int tda=0x7f030003;
}
}
