/*
 * Stand-in for the licence library (com.adventnet.tools.prevalent): extends an evaluation licence
 * by a number of days with an extension licence file. No licence can be extended here:
 * extendEvaluation always fails (the reason is in LUtil).
 */
package com.adventnet.tools.prevalent;

public class ExtEval {

    public ExtEval() {
    }

    /**
     * @return whether the evaluation was extended by the given days with the licence file: never
     */
    public boolean extendEvaluation(int days, String user, String licenceFile) {
        LUtil.setError(LUtil.NO_LICENCE_CODE, LUtil.NO_LICENCE_MESSAGE,
                "Evaluation was not extended by " + days + " days with licence file " + licenceFile);
        return false;
    }
}
