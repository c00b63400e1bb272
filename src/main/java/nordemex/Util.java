package nordemex;

import nordemex.seeker.ARifeSeeker;

/**
 * Program-wide references.
 */
public class Util {

    /** The running device seeker (set by its constructor). */
    public static ARifeSeeker seeker;
}
