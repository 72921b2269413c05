/*
 * Single-method callback signalling success through onSuccess, with no arguments or result.
 */
package app.ui2;

public interface SuccessCallback 
{
    void onSuccess();
}
