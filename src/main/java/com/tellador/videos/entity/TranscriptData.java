/*
 * Holds a transcript's captions and sentences. The getters hand out the stored lists themselves,
 * so changes made by callers show up here, and the setters replace the lists outright.
 */
package com.tellador.videos.entity;

import java.util.ArrayList;

public class TranscriptData {
    /**
     * 300 and 200 are starting capacities only.
     */
    private ArrayList<SentenceTiming> captions = new ArrayList<>(300);
    private ArrayList<Sentence> sentences = new ArrayList<>(200);

    public ArrayList<SentenceTiming> getCaptions() {
        return captions;
    }

    public ArrayList<Sentence> getSentences() {
        return sentences;
    }

    public void setCaptions(ArrayList<SentenceTiming> vCaptions) {
        this.captions = vCaptions;
    }

    public void setSentences(ArrayList<Sentence> vSentences) {
        this.sentences = vSentences;
    }
}
