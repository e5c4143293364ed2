package ch.dorlevan.nxdroid.app;

final class IntentRefreshRunnable implements Runnable {
  final UpdateActivity activity;
  
  IntentRefreshRunnable( final UpdateActivity activity ) {
    super();
    
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    // reopening (NOT recreating) this activity should refresh the view and behave as if just opened
    activity.handleIntent( activity.activity.getIntent() );
  }
}
