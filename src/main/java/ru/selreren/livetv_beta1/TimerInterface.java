/*
 * Declares three callbacks for an implementing class: one takes an hour and minute, another a
 * reload flag.
 */
package ru.selreren.livetv_beta1;

public interface TimerInterface {
    void replaceStreem();

    void DownLoadProgramm(int hour, int minute);

    void BufferingReplay(boolean reload);
}
