// Stand-in for the MuPDF viewer library (not served by Maven Central): the file picker type and
// the interface of the screen that picks files for it.
package com.artifex.mupdfdemo;

public class FilePicker {

    public interface FilePickerSupport {

        void performPickFor(FilePicker picker);
    }
}
