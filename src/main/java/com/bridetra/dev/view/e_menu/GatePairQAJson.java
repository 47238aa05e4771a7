/*
 * Holds one quiz entry: an id, the question text, four answer strings and correct_answer, printed
 * in one line by toString.
 */
package com.bridetra.dev.view.e_menu;

/**
 * 保護者情報かを判定するクイズのJSONデータ
 */
public class GatePairQAJson {
    public int id;
    public String question;
    public String[] answer;
    public int correct_answer;

    public GatePairQAJson(int id, String question, int correct_answer, String[] answer) {
        this.id = id;
        this.question = question;
        this.correct_answer = correct_answer;
        // Copies exactly four answers into a new array; an input shorter than four throws
        // ArrayIndexOutOfBoundsException, and entries past the fourth are dropped.
        this.answer = new String[4];
        this.answer[0] = answer[0];
        this.answer[1] = answer[1];
        this.answer[2] = answer[2];
        this.answer[3] = answer[3];
    }

    @Override
    public String toString() {
        return "id=" + id + " question=" + question + " correct_answer=" + correct_answer +
                " answer=[" + answer[0] + "," + answer[1] + "," + answer[2] + "," + answer[3] + "]";
    }
}
