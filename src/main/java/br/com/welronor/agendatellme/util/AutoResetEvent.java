/*
 * Lets a thread block until another thread signals; a set wakes one waiter, and the event closes
 * again by itself.
 */
package br.com.welronor.agendatellme.util;

public class AutoResetEvent {

  private final Object monitor = new Object();
  private volatile boolean isOpen;

  public AutoResetEvent(boolean open) {
    isOpen = open;
  }

  public void waitOne(long timeoutMillis) throws InterruptedException {
    synchronized (monitor) {
      long startTime = System.currentTimeMillis();
      while (!isOpen) {
        monitor.wait(timeoutMillis);
        // Stops once the total elapsed time reaches the timeout, even after an early wake without
        // a signal; the event is closed either way.
        if (System.currentTimeMillis() - startTime >= timeoutMillis)
          break;
      }
      isOpen = false;
    }
  }

  public void set() {
    synchronized (monitor) {
      isOpen = true;
      monitor.notify();
    }
  }

}
