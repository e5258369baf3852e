/*
 * Receives score results as a type, new total, change, unit and app details, or an error text.
 */
package cn.talrozo;

/**
 * 积分回调。type 为 Talrozo.ALL_SCORE / AWARD_SCORE / CONSUME_SCORE / DOWN_SCORE。
 */
public interface TalrozoScoreOnListener {

    void talrozoScoreListener(int type, int totalScore, int change, String unit,
            String appId, String appName);

    void talrozoErrorListener(String error);
}
