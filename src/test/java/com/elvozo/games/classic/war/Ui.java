package com.elvozo.games.classic.war;

import static org.junit.jupiter.api.Assertions.fail;

import com.elvozo.games.classic.war.ui.GameMapPanel;
import com.elvozo.games.classic.war.ui.NewGameConfigPanel;
import com.elvozo.games.classic.war.ui.SplashScreen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Drives the game's window the way a player does, for the tests that start a UIDriver.
 */
final class Ui {
	/** When the splash screen and then the configuration screen were first seen, in ms. */
	static long splashShownAt;
	static long configShownAt;

	/**
	 * Starts the game as Main does, on its own thread, and returns once the configuration
	 * screen is up.
	 */
	static void start() {
		Thread main = new Thread(UIDriver::new);
		main.setDaemon(true);
		main.start();
		waitFor("the splash screen", () -> find(window(), SplashScreen.class, null) != null);
		splashShownAt = System.currentTimeMillis();
		waitFor("the configuration screen", () -> find(window(), NewGameConfigPanel.class, null) != null);
		configShownAt = System.currentTimeMillis();
	}

	static JFrame window() {
		for(Frame frame : Frame.getFrames()) {
			if(frame instanceof JFrame && frame.isShowing())
				return (JFrame)frame;
		}
		return null;
	}

	static <T> T onEdt(Callable<T> callable) {
		AtomicReference<T> retval = new AtomicReference<T>();
		Runnable run = () -> {
			try {
				retval.set(callable.call());
			}
			catch(Exception e) {
				throw new RuntimeException(e);
			}
		};
		if(SwingUtilities.isEventDispatchThread())
			run.run();
		else {
			try {
				SwingUtilities.invokeAndWait(run);
			}
			catch(Exception e) {
				throw new RuntimeException(e);
			}
		}
		return retval.get();
	}

	/**
	 * Waits up to two minutes for the condition, checked on the event thread.
	 */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis()+120000;
		while(!onEdt(() -> condition.getAsBoolean())) {
			if(System.currentTimeMillis() > end)
				fail("Timed out waiting for "+what);
			try {
				Thread.sleep(20);
			}
			catch(InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The first component of exactly the type under root, depth first, whose text is the given
	 * one when text is not null.
	 */
	static <T extends Component> T find(Component root, Class<T> type, String text) {
		List<T> retval = findAll(root, type, text);
		return retval.isEmpty() ? null : retval.get(0);
	}

	static <T extends Component> List<T> findAll(Component root, Class<T> type, String text) {
		ArrayList<T> retval = new ArrayList<T>();
		if(root instanceof JFrame)
			root = ((JFrame)root).getContentPane();
		if(root == null)
			return retval;
		if(root.getClass() == type && (text == null
				|| (root instanceof AbstractButton && text.equals(((AbstractButton)root).getText()))
				|| (root instanceof JLabel && text.equals(((JLabel)root).getText()))))
			retval.add(type.cast(root));
		if(root instanceof Container) {
			for(Component child : ((Container)root).getComponents())
				retval.addAll(findAll(child, type, text));
		}
		return retval;
	}

	static void press(GameMapPanel panel, int x, int y) {
		onEdt(() -> {
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	static void release(GameMapPanel panel, int x, int y) {
		onEdt(() -> {
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/**
	 * Clicks the location's point on the map, seen whole.
	 */
	static void click(GameMapPanel panel, Point2D location) {
		int x = (int)(location.getX()*panel.getWidth());
		int y = (int)(location.getY()*panel.getHeight());
		press(panel, x, y);
		release(panel, x, y);
	}

	/**
	 * True while an agent (or a test) listens for clicks on the map.
	 */
	static boolean listening(GameMapPanel panel) {
		try {
			Field field = GameMapPanel.class.getDeclaredField("mapListeners");
			field.setAccessible(true);
			Collection<?> listeners = (Collection<?>)field.get(panel);
			synchronized(listeners) {
				return !listeners.isEmpty();
			}
		}
		catch(ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static BufferedImage render(JComponent component) {
		return onEdt(() -> {
			BufferedImage retval = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = retval.createGraphics();
			component.paint(g);
			g.dispose();
			return retval;
		});
	}
}
