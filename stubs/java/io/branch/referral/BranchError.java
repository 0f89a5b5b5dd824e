package io.branch.referral;

/**
 * Stand-in for the Branch SDK's BranchError. The Branch stand-in never fails, so none is made.
 */
public class BranchError {

    private final String message;

    BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
