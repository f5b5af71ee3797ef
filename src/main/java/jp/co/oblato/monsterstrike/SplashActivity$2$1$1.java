package jp.co.oblato.monsterstrike;

/**
 * Stateless Runnable with no fields and no input.
 */
class SplashActivity$2$1$1 implements Runnable
{
    @Override
    public final void run()
    {
       // always fails with a NullPointerException
       throw null;
    }
}
