package base;

/**
 * Base of a resumable step: label is the point it resumes at.
 */
public abstract class ResumableBase {
    public int label;
}
