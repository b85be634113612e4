/*
 * Holds current and next programme text and the next start time.
 */
package ru.selreren.livetv_beta1.model;

public class ModelProgramm {
    public String current_programm;
    public String next_programm;
    public String time_start_next_programm;
    public long timerStartNexProgramm;
}
