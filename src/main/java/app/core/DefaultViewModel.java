package app.core;

import androidx.lifecycle.ViewModel;

/** The plain view model the network utilities' factory makes; it holds nothing. */
public final class DefaultViewModel extends ViewModel {
}
