package app.model.types;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The review status each value from the server maps to. */
public class ReviewStatusTest {

    @Test
    public void eachStatusComesBackFromItsOwnValue() {
        assertEquals(ReviewStatus.FEEDBACK, ReviewStatus.fromValue(4));
        assertEquals(ReviewStatus.REJEITADO, ReviewStatus.fromValue(5));
    }
}
