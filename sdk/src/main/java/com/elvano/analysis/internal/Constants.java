/*
 * Holds the topic list that ReportHandler.report checks an event label's Base64 against.
 */
package com.elvano.analysis.internal;

public class Constants {

    /**
     * The topics, as ReportHandler.report compares them (Base64 of the event label), that take
     * its "other" branch: its five case labels and the game-state topic.
     */
    public static final String[] TOPIC_ARRAY = {
            "U3VwZXJTREtfTXViYW8=",
            "Y29sbGVjdF9zZGtfbmV0d29ya19pbmZv",
            "Y29sbGVjdF9zZGtfY2xpZW50X21vbml0b3I=",
            "Q1BTXzE3OA==",
            "Y29sbGVjdF9zZGtsb2dfaHVhd2Vp",
            GameStatConstants.TOPIC_GAME_STATE
    };
}
