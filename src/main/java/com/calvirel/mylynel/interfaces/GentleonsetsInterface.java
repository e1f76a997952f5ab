package com.calvirel.mylynel.interfaces;

/**
 * Plotting callbacks; the recorded variant also has an overload taking the score.
 */
public interface GentleonsetsInterface {
    void callRecordedGraphPlotting();

    void callRecordedGraphPlotting(double score);

    void callReferenceGraphPlotting();

    void callPlottingMethod(boolean showRef);
}
