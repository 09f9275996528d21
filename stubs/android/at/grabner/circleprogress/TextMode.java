// Stand-in for CircleProgressView's TextMode (at.grabner:circleprogress is not served): what the circle's
// centre text shows; TEXT shows the text set with setText.
package at.grabner.circleprogress;

public enum TextMode {
    TEXT
}
