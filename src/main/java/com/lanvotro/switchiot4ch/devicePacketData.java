/*
 * Plain holder for the settings of four numbered switches: names, on/off flags, a token string, a
 * last-update number, and schedule, timer and loop blocks keyed by numeric suffix. Each private
 * field has exactly one public getter and one setter under a short code name such as getAn0 and
 * setAn0. The setters assign directly without checks, so nulls and any long values pass straight
 * through. A new instance starts from the literal defaults below, so any field never set reads
 * back as its default.
 */
package com.lanvotro.switchiot4ch;

/**
 * There is no declared constructor, so the implicit no-argument one is the only way to create an
 * instance, and all initial values come from the field initializers.
 */
public class devicePacketData {

    /**
     * The default names differ only in their suffix, 00 to 03, which lines up with the suffixes 0
     * to 3 on the per-switch fields below.
     */
    private String deviceName0 = "SwitchIoT 00";
    private String deviceName1 = "SwitchIoT 01";
    private String deviceName2 = "SwitchIoT 02";
    private String deviceName3 = "SwitchIoT 03";

    /**
     * Starts as "-" rather than null or empty, so reading it before any setAt call returns that
     * one-character string.
     */
    private String token = "-";

    /**
     * Stays 0 until setBz stores a value; its reader is getbz.
     */
    private long lastUpdate = 0;

    /**
     * One flag per switch, all off by default; suffix n pairs with getAsn and setAsn.
     */
    private boolean switchState0 = false;
    private boolean switchState1 = false;
    private boolean switchState2 = false;
    private boolean switchState3 = false;

    /**
     * Each schedule block has five fields: a days string defaulting to "M", a time of 0, and
     * enabled, state and repeat flags, all false. Suffixes 00 and 01 form two blocks under first
     * digit 0, and the pattern repeats for 1, 2 and 3, giving eight blocks and forty fields.
     */
    private String scheduleDays00 = "M";
    private long scheduleTime00 = 0;
    private boolean scheduleEnabled00 = false;
    private boolean scheduleState00 = false;
    private boolean scheduleRepeat00 = false;

    /**
     * Second block under digit 0, with the same shape and defaults as block 00 and fully
     * independent of it.
     */
    private String scheduleDays01 = "M";
    private long scheduleTime01 = 0;
    private boolean scheduleEnabled01 = false;
    private boolean scheduleState01 = false;
    private boolean scheduleRepeat01 = false;

    /**
     * Blocks 10 and 11 follow, under first digit 1.
     */
    private String scheduleDays10 = "M";
    private long scheduleTime10 = 0;
    private boolean scheduleEnabled10 = false;
    private boolean scheduleState10 = false;
    private boolean scheduleRepeat10 = false;

    private String scheduleDays11 = "M";
    private long scheduleTime11 = 0;
    private boolean scheduleEnabled11 = false;
    private boolean scheduleState11 = false;
    private boolean scheduleRepeat11 = false;

    /**
     * Blocks 20 and 21, under first digit 2.
     */
    private String scheduleDays20 = "M";
    private long scheduleTime20 = 0;
    private boolean scheduleEnabled20 = false;
    private boolean scheduleState20 = false;
    private boolean scheduleRepeat20 = false;

    private String scheduleDays21 = "M";
    private long scheduleTime21 = 0;
    private boolean scheduleEnabled21 = false;
    private boolean scheduleState21 = false;
    private boolean scheduleRepeat21 = false;

    /**
     * Blocks 30 and 31, under first digit 3, the last schedule pair.
     */
    private String scheduleDays30 = "M";
    private long scheduleTime30 = 0;
    private boolean scheduleEnabled30 = false;
    private boolean scheduleState30 = false;
    private boolean scheduleRepeat30 = false;

    private String scheduleDays31 = "M";
    private long scheduleTime31 = 0;
    private boolean scheduleEnabled31 = false;
    private boolean scheduleState31 = false;
    private boolean scheduleRepeat31 = false;

    /**
     * Each timer block starts with duration 3600, end 0, and both flags false; the four blocks,
     * suffixes 0 to 3, share these defaults.
     */
    private long timerDuration0 = 3600;
    /**
     * The end value defaults to 0 independently of the duration; nothing in this class derives one
     * from the other.
     */
    private long timerEnd0 = 0;
    private boolean timerEnabled0 = false;
    private boolean timerState0 = false;

    private long timerDuration1 = 3600;
    private long timerEnd1 = 0;
    private boolean timerEnabled1 = false;
    private boolean timerState1 = false;

    private long timerDuration2 = 3600;
    private long timerEnd2 = 0;
    private boolean timerEnabled2 = false;
    private boolean timerState2 = false;

    private long timerDuration3 = 3600;
    private long timerEnd3 = 0;
    private boolean timerEnabled3 = false;
    private boolean timerState3 = false;

    /**
     * Each loop block has seven fields. Their defaults are start 0, period 3600, and auto time
     * 1800, which is half the default period. Start state and auto-enabled default to true, while
     * auto state and loop enabled default to false.
     */
    private long loopStart0 = 0;
    private long loopPeriod0 = 3600;
    private long loopAutoTime0 = 1800;
    /**
     * Unlike every other boolean in this class, this flag and loopAutoEnabled default to true.
     */
    private boolean loopStartState0 = true;
    private boolean loopAutoState0 = false;
    private boolean loopAutoEnabled0 = true;
    /**
     * A loop block stays disabled until setLn is called with true, even though its auto part
     * defaults to enabled.
     */
    private boolean loopEnabled0 = false;

    private long loopStart1 = 0;
    private long loopPeriod1 = 3600;
    private long loopAutoTime1 = 1800;
    private boolean loopStartState1 = true;
    private boolean loopAutoState1 = false;
    private boolean loopAutoEnabled1 = true;
    private boolean loopEnabled1 = false;

    private long loopStart2 = 0;
    private long loopPeriod2 = 3600;
    private long loopAutoTime2 = 1800;
    private boolean loopStartState2 = true;
    private boolean loopAutoState2 = false;
    private boolean loopAutoEnabled2 = true;
    private boolean loopEnabled2 = false;

    private long loopStart3 = 0;
    private long loopPeriod3 = 3600;
    private long loopAutoTime3 = 1800;
    private boolean loopStartState3 = true;
    private boolean loopAutoState3 = false;
    private boolean loopAutoEnabled3 = true;
    private boolean loopEnabled3 = false;

    /**
     * Getter names use short codes instead of the field names: An for names, At for the token, bz
     * for the update value.
     */
    public String getAn0(){return deviceName0;}
    public String getAn1(){return deviceName1;}
    public String getAn2(){return deviceName2;}
    public String getAn3(){return deviceName3;}
    /**
     * Returns the reference exactly as stored, so a null passed to setAt comes back as null.
     */
    public String getAt(){return token;}
    public long getbz(){return lastUpdate;}

    /**
     * Switch getters carry the same suffix as the switch they read.
     */
    public boolean getAs0(){return switchState0;}
    public boolean getAs1(){return switchState1;}
    public boolean getAs2(){return switchState2;}
    public boolean getAs3(){return switchState3;}

    /**
     * Schedule getters use Sd, Se, Sn, Ss and Sr for days, time, enabled, state and repeat, with
     * the same two-digit suffix as the fields.
     */
    public String getSd00(){return scheduleDays00;}
    public long getSe00(){return scheduleTime00;}
    public boolean getSn00(){return scheduleEnabled00;}
    public boolean getSs00(){return scheduleState00;}
    public boolean getSr00(){return scheduleRepeat00;}

    public String getSd01(){return scheduleDays01;}
    public long getSe01(){return scheduleTime01;}
    public boolean getSn01(){return scheduleEnabled01;}
    public boolean getSs01(){return scheduleState01;}
    public boolean getSr01(){return scheduleRepeat01;}

    public String getSd10(){return scheduleDays10;}
    public long getSe10(){return scheduleTime10;}
    public boolean getSn10(){return scheduleEnabled10;}
    public boolean getSs10(){return scheduleState10;}
    public boolean getSr10(){return scheduleRepeat10;}

    public String getSd11(){return scheduleDays11;}
    public long getSe11(){return scheduleTime11;}
    public boolean getSn11(){return scheduleEnabled11;}
    public boolean getSs11(){return scheduleState11;}
    public boolean getSr11(){return scheduleRepeat11;}

    public String getSd20(){return scheduleDays20;}
    public long getSe20(){return scheduleTime20;}
    public boolean getSn20(){return scheduleEnabled20;}
    public boolean getSs20(){return scheduleState20;}
    public boolean getSr20(){return scheduleRepeat20;}

    public String getSd21(){return scheduleDays21;}
    public long getSe21(){return scheduleTime21;}
    public boolean getSn21(){return scheduleEnabled21;}
    public boolean getSs21(){return scheduleState21;}
    public boolean getSr21(){return scheduleRepeat21;}

    public String getSd30(){return scheduleDays30;}
    public long getSe30(){return scheduleTime30;}
    public boolean getSn30(){return scheduleEnabled30;}
    public boolean getSs30(){return scheduleState30;}
    public boolean getSr30(){return scheduleRepeat30;}

    public String getSd31(){return scheduleDays31;}
    public long getSe31(){return scheduleTime31;}
    public boolean getSn31(){return scheduleEnabled31;}
    public boolean getSs31(){return scheduleState31;}
    public boolean getSr31(){return scheduleRepeat31;}

    /**
     * In the timer getters, Tee returns the duration and Te the end, so the extra e is what tells
     * them apart.
     */
    public long getTee0(){return timerDuration0;}
    public long getTe0(){return timerEnd0;}
    public boolean getTn0(){return timerEnabled0;}
    public boolean getTs0(){return timerState0;}

    public long getTee1(){return timerDuration1;}
    public long getTe1(){return timerEnd1;}
    public boolean getTn1(){return timerEnabled1;}
    public boolean getTs1(){return timerState1;}

    public long getTee2(){return timerDuration2;}
    public long getTe2(){return timerEnd2;}
    public boolean getTn2(){return timerEnabled2;}
    public boolean getTs2(){return timerState2;}

    public long getTee3(){return timerDuration3;}
    public long getTe3(){return timerEnd3;}
    public boolean getTn3(){return timerEnabled3;}
    public boolean getTs3(){return timerState3;}

    /**
     * In the loop getters, Le is start, Lse period, Lae auto time, Lss start state, Las auto
     * state, Lan auto enabled and Ln enabled.
     */
    public long getLe0(){return loopStart0;}
    public long getLse0(){return loopPeriod0;}
    public long getLae0(){return loopAutoTime0;}
    public boolean getLss0(){return loopStartState0;}
    public boolean getLas0(){return loopAutoState0;}
    public boolean getLan0(){return loopAutoEnabled0;}
    public boolean getLn0(){return loopEnabled0;}

    public long getLe1(){return loopStart1;}
    public long getLse1(){return loopPeriod1;}
    public long getLae1(){return loopAutoTime1;}
    public boolean getLss1(){return loopStartState1;}
    public boolean getLas1(){return loopAutoState1;}
    public boolean getLan1(){return loopAutoEnabled1;}
    public boolean getLn1(){return loopEnabled1;}

    public long getLe2(){return loopStart2;}
    public long getLse2(){return loopPeriod2;}
    public long getLae2(){return loopAutoTime2;}
    public boolean getLss2(){return loopStartState2;}
    public boolean getLas2(){return loopAutoState2;}
    public boolean getLan2(){return loopAutoEnabled2;}
    public boolean getLn2(){return loopEnabled2;}

    public long getLe3(){return loopStart3;}
    public long getLse3(){return loopPeriod3;}
    public long getLae3(){return loopAutoTime3;}
    public boolean getLss3(){return loopStartState3;}
    public boolean getLas3(){return loopAutoState3;}
    public boolean getLan3(){return loopAutoEnabled3;}
    public boolean getLn3(){return loopEnabled3;}

    /**
     * Setters overwrite the field with no validation, trimming or change tracking, so the last
     * call wins.
     */
    public void setAn0(String name){deviceName0=name;}
    public void setAn1(String name){deviceName1=name;}
    public void setAn2(String name){deviceName2=name;}
    public void setAn3(String name){deviceName3=name;}
    /**
     * this.token is needed here because the parameter has the same name as the field.
     */
    public void setAt(String token){this.token=token;}
    /**
     * The writer is setBz, with a capital B, while the reader is getbz.
     */
    public void setBz(long time){lastUpdate=time;}

    /**
     * Each switch setter touches only its own flag; changing switch 0 leaves the schedules, timers
     * and loops with suffix 0 unchanged.
     */
    public void setAs0(boolean state){switchState0=state;}
    public void setAs1(boolean state){switchState1=state;}
    public void setAs2(boolean state){switchState2=state;}
    public void setAs3(boolean state){switchState3=state;}

    /**
     * Schedule setters accept any days string, including null or empty, and any long time value.
     */
    public void setSd00(String days){scheduleDays00=days;}
    public void setSe00(long time){scheduleTime00=time;}
    public void setSn00(boolean enabled){scheduleEnabled00=enabled;}
    public void setSs00(boolean state){scheduleState00=state;}
    public void setSr00(boolean repeat){scheduleRepeat00=repeat;}

    public void setSd01(String days){scheduleDays01=days;}
    public void setSe01(long time){scheduleTime01=time;}
    public void setSn01(boolean enabled){scheduleEnabled01=enabled;}
    public void setSs01(boolean state){scheduleState01=state;}
    public void setSr01(boolean repeat){scheduleRepeat01=repeat;}

    public void setSd10(String days){scheduleDays10=days;}
    public void setSe10(long time){scheduleTime10=time;}
    public void setSn10(boolean enabled){scheduleEnabled10=enabled;}
    public void setSs10(boolean state){scheduleState10=state;}
    public void setSr10(boolean repeat){scheduleRepeat10=repeat;}

    public void setSd11(String days){scheduleDays11=days;}
    public void setSe11(long time){scheduleTime11=time;}
    public void setSn11(boolean enabled){scheduleEnabled11=enabled;}
    public void setSs11(boolean state){scheduleState11=state;}
    public void setSr11(boolean repeat){scheduleRepeat11=repeat;}

    public void setSd20(String days){scheduleDays20=days;}
    public void setSe20(long time){scheduleTime20=time;}
    public void setSn20(boolean enabled){scheduleEnabled20=enabled;}
    public void setSs20(boolean state){scheduleState20=state;}
    public void setSr20(boolean repeat){scheduleRepeat20=repeat;}

    public void setSd21(String days){scheduleDays21=days;}
    public void setSe21(long time){scheduleTime21=time;}
    public void setSn21(boolean enabled){scheduleEnabled21=enabled;}
    public void setSs21(boolean state){scheduleState21=state;}
    public void setSr21(boolean repeat){scheduleRepeat21=repeat;}

    public void setSd30(String days){scheduleDays30=days;}
    public void setSe30(long time){scheduleTime30=time;}
    public void setSn30(boolean enabled){scheduleEnabled30=enabled;}
    public void setSs30(boolean state){scheduleState30=state;}
    public void setSr30(boolean repeat){scheduleRepeat30=repeat;}

    public void setSd31(String days){scheduleDays31=days;}
    public void setSe31(long time){scheduleTime31=time;}
    public void setSn31(boolean enabled){scheduleEnabled31=enabled;}
    public void setSs31(boolean state){scheduleState31=state;}
    public void setSr31(boolean repeat){scheduleRepeat31=repeat;}

    /**
     * setTee sets the duration and setTe the end; neither updates the other.
     */
    public void setTee0(long duration){timerDuration0=duration;}
    public void setTe0(long end){timerEnd0=end;}
    public void setTn0(boolean enabled){timerEnabled0=enabled;}
    public void setTs0(boolean state){timerState0=state;}

    public void setTee1(long duration){timerDuration1=duration;}
    public void setTe1(long end){timerEnd1=end;}
    public void setTn1(boolean enabled){timerEnabled1=enabled;}
    public void setTs1(boolean state){timerState1=state;}

    public void setTee2(long duration){timerDuration2=duration;}
    public void setTe2(long end){timerEnd2=end;}
    public void setTn2(boolean enabled){timerEnabled2=enabled;}
    public void setTs2(boolean state){timerState2=state;}

    public void setTee3(long duration){timerDuration3=duration;}
    public void setTe3(long end){timerEnd3=end;}
    public void setTn3(boolean enabled){timerEnabled3=enabled;}
    public void setTs3(boolean state){timerState3=state;}

    /**
     * Loop setters accept any period and auto time, including zero or an auto time larger than the
     * period, since no relation between them is enforced.
     */
    public void setLe0(long start){loopStart0=start;}
    public void setLse0(long period){loopPeriod0=period;}
    public void setLae0(long autoTime){loopAutoTime0=autoTime;}
    public void setLss0(boolean state){loopStartState0=state;}
    public void setLas0(boolean state){loopAutoState0=state;}
    public void setLan0(boolean enabled){loopAutoEnabled0=enabled;}
    public void setLn0(boolean enabled){loopEnabled0=enabled;}

    public void setLe1(long start){loopStart1=start;}
    public void setLse1(long period){loopPeriod1=period;}
    public void setLae1(long autoTime){loopAutoTime1=autoTime;}
    public void setLss1(boolean state){loopStartState1=state;}
    public void setLas1(boolean state){loopAutoState1=state;}
    public void setLan1(boolean enabled){loopAutoEnabled1=enabled;}
    public void setLn1(boolean enabled){loopEnabled1=enabled;}

    public void setLe2(long start){loopStart2=start;}
    public void setLse2(long period){loopPeriod2=period;}
    public void setLae2(long autoTime){loopAutoTime2=autoTime;}
    public void setLss2(boolean state){loopStartState2=state;}
    public void setLas2(boolean state){loopAutoState2=state;}
    public void setLan2(boolean enabled){loopAutoEnabled2=enabled;}
    public void setLn2(boolean enabled){loopEnabled2=enabled;}

    /**
     * The last loop block, suffix 3; its setters complete the one-to-one pairing with the getters
     * above.
     */
    public void setLe3(long start){loopStart3=start;}
    public void setLse3(long period){loopPeriod3=period;}
    public void setLae3(long autoTime){loopAutoTime3=autoTime;}
    public void setLss3(boolean state){loopStartState3=state;}
    public void setLas3(boolean state){loopAutoState3=state;}
    public void setLan3(boolean enabled){loopAutoEnabled3=enabled;}
    public void setLn3(boolean enabled){loopEnabled3=enabled;}

}
