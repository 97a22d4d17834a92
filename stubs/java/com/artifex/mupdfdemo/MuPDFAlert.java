// Stand-in for the MuPDF viewer library (not served by Maven Central): an alert raised by a
// document's script. The stand-in core runs no scripts, so none is ever made.
package com.artifex.mupdfdemo;

public class MuPDFAlert {
}
