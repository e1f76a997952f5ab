package com.calvirel.mylynel.interfaces;

/**
 * Plotting callbacks; the recorded variant also has an overload taking maxPower.
 */
public interface GentleonsetsInterface {
    void callRecordedGraphPlotting();

    void callRecordedGraphPlotting(double maxPower);

    void callReferenceGraphPlotting();

    void callPlottingMethod(boolean done);
}
