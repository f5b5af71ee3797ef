package jp.co.oblato.monsterstrike;

/**
 * Keeps the SplashActivity$2 listener that posted it one second after a dialog click.
 */
class SplashActivity$2$1 implements Runnable
{
    public final SplashActivity$2 listener;

    public SplashActivity$2$1(SplashActivity$2 listener)
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
       // always fails with a NullPointerException
       throw null;
    }
}
