/*
 * Pairs two GamingResults for side-by-side display as a GAMING_RESULTS row; the no-argument
 * constructor fills both with empty results, while the other stores the given references
 * unchanged.
 */
package com.velmemex.revolution.model.ui;

public class ComparedGamingResults implements BaseModel{

    public GamingResults currentResult;
    public GamingResults comparingResult;

    public ComparedGamingResults(){
        currentResult = new GamingResults();
        comparingResult = new GamingResults();
    }

    public ComparedGamingResults(GamingResults cResult, GamingResults compResult){
        this.currentResult = cResult;
        this.comparingResult = compResult;
    }


    @Override
    public int getViewType() {
        return Constants.ViewType.GAMING_RESULTS;
    }
}
