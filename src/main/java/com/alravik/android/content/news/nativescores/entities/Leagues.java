package com.alravik.android.content.news.nativescores.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The leagues the scores feed has, e.g. "NFL".
 */
public class Leagues implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> leagues = new ArrayList<>();

    public List<String> getLeagues() {
        return leagues;
    }
}
