/*
 * Builds a GraphView line chart from an array of meditation values plus a flat line at the overall
 * average. The constructor first resolves the styling into fields through configureGraph, creating
 * a default Transcend2GraphConfig when none is given. It then turns the values into points at x =
 * 0..n-1 and builds a second series of the same length that holds the average at every x. Finally
 * setupGraph styles the LineGraphView and fills it with both series. The built view, both data
 * arrays and the config in effect are exposed through getters.
 */
package com.telsatec.transcend2.ui;

import android.content.Context;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.telsatec.transcend2.R;
import com.telsatec.transcend2.datastructures.Transcend2GraphConfig;

public class Transcend2Graph{

    /**
     * Must be set before configureGraph runs, because the default config reads its colours from
     * this context's resources.
     */
    private Context                 context;
    private Transcend2GraphConfig   t2GraphConfig;

    //store data points
    private int                                 numbDataPoints;
    /**
     * Both arrays have the input's length, so the average line spans the same x range as the data.
     */
    private GraphViewData[]                     graphData, overallMedAvgGraphData;

    //getter values
    private GraphView                           lineGraph;
    private GraphViewSeries                     graphSeries, overallMedAvgGraphSeries;
    private int                                 graphColor;
    private int                                 thickness;
    private int                                 overallMedAvgColor;
    private int                                 overallMedAvgThickness;
    private double                              manualYAxisMinBound;
    private double                              manualYAxisMaxBound;
    private int                                 padding;
    private boolean                             showLegend;

    public Transcend2Graph(Context context, double[] graphValues, double overallMeditationAverage){
        this(context, graphValues, overallMeditationAverage, null);
    }

    public Transcend2Graph(Context context, double[] graphValues, double overallMeditationAverage, Transcend2GraphConfig t2GraphConfig){

        //store context
        this.context = context;

        //configure the graph; if config is null, config is assigned with default values
        this.t2GraphConfig = t2GraphConfig; //may be null, configureGraph() will determine if default values for Transcend2GraphConfig will be utilized
        // Must come before setupGraph, which reads the styling fields filled here.
        configureGraph();

        //save number of data points
        numbDataPoints = graphValues.length;

        //init the graph
        lineGraph = new LineGraphView(context, "");
        graphData = new GraphViewData[numbDataPoints];
        overallMedAvgGraphData = new GraphViewData[numbDataPoints];

        //load the graph with data
        for (int i = 0; i < numbDataPoints; i++){
            // Uses the index as x, so values {40, 55, 70} become the points (0,40), (1,55) and
            // (2,70).
            graphData[i] = new GraphViewData(i, graphValues[i]);
        }

        //load the graph with overall average data (so theres a line)
        for (int i = 0; i < numbDataPoints; i++){
            // With an average of 55 and three values this gives (0,55), (1,55) and (2,55), which
            // draws a horizontal line.
            overallMedAvgGraphData[i] = new GraphViewData(i, overallMeditationAverage);
        }

        setupGraph();
    }

    private void configureGraph(){

        // The default config is kept in the field, so getGraphConfig returns it rather than null.
        if (t2GraphConfig == null)
            configureGraphConfigWithDefaultValues();

        //get config values
        graphColor = t2GraphConfig.getGraphColor();
        manualYAxisMinBound = t2GraphConfig.getManualYAxisMinBound();
        manualYAxisMaxBound = t2GraphConfig.getManualYAxisMaxBound();
        padding = t2GraphConfig.getPadding();
        showLegend = t2GraphConfig.getShowLegend();
        thickness = t2GraphConfig.getThickness();
        overallMedAvgColor = t2GraphConfig.getOverallMedAvgColor();
        overallMedAvgThickness = t2GraphConfig.getOverallMedAvgThickness();
    }

    private void configureGraphConfigWithDefaultValues(){
        t2GraphConfig = new Transcend2GraphConfig();
        t2GraphConfig.setGraphColor(context.getResources().getColor(R.color.meditation_graph));
        // A fixed y range stops the axis from rescaling to whatever the data happens to contain.
        t2GraphConfig.setManualYAxisMinBound(0.0); //0 percent
        t2GraphConfig.setManualYAxisMaxBound(100.0); //100 percent
        t2GraphConfig.setPadding(0);
        t2GraphConfig.setShowLegend(false);
        t2GraphConfig.setThickness(3);

        t2GraphConfig.setOverallMedAvgColor(context.getResources().getColor(R.color.overall_meditation_average_graph));
        t2GraphConfig.setOverallMedAvgThickness(1);
    }

    private void setupGraph(){

        //apply style config to the actual data points
        graphSeries = new GraphViewSeries(
                "",
                new GraphViewSeries.GraphViewSeriesStyle(graphColor, thickness),
                graphData);

        //apply style config to the actual data points
        overallMedAvgGraphSeries = new GraphViewSeries(
                "",
                new GraphViewSeries.GraphViewSeriesStyle(overallMedAvgColor, overallMedAvgThickness),
                overallMedAvgGraphData);

        //add the data points into the graph
        lineGraph.addSeries(graphSeries);
        // The average series is added after the data series.
        lineGraph.addSeries(overallMedAvgGraphSeries);

        //apply style config
        lineGraph.setManualYAxisBounds(manualYAxisMaxBound, manualYAxisMinBound);
        lineGraph.setPadding(padding, padding, padding, padding);
        lineGraph.setShowLegend(showLegend);
        // Two empty labels replace the numeric x labels, so the x axis shows no values.
        lineGraph.setHorizontalLabels(new String[] {"", ""});
    }

    public GraphViewData[] getGraphViewData(){
        // Returns the same array instance this object holds, not a copy.
        return graphData;
    }

    public GraphViewData[] getOverallMedAvgGraphViewData(){return overallMedAvgGraphData;}

    public GraphView getGraphView(){
        return lineGraph;
    }

    public Transcend2GraphConfig getGraphConfig(){
        return t2GraphConfig;
    }

}
