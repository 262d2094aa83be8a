package math.metrics;

/**
 * Annotation of a box: the text it stands for (copied by the copy popup) and whether it is shown.
 */
public class AnnotationMetrics {
	public String notation;
	public boolean enabled;
}
