/*
 * Calls MonsterStrike.setEDetect, then calls setEFlag only when isEFlag returns true.
 */
package jp.co.oblato.monsterstrike;

public class TamperAction {
	public static void emulatorDetectionTamperAction(){
		MonsterStrike.setEDetect();
		if (MonsterStrike.isEFlag()) {
			MonsterStrike.setEFlag();
		}
	}
}
