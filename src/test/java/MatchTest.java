/*
 * Plays matches and checks ball bounces, keepers, kicks by keys and by touch, the computer side,
 * goals, the clock, the pause menu and hiding. All tests share one emulator started at the menu,
 * and Game.newGame leaves any pause menu and starts a fresh match. Game.place stops play, sets the
 * ball and resumes, so each check starts from a known ball.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The match; each test starts a new one from wherever the last left the game. */
public class MatchTest {
	@BeforeClass
	public static void start() {
		Game.startAtMenu();
	}

	/**
	 * keeperY is private, so it is read by reflection; side 0 is the keeper that matchPlay sees
	 * near the left goal.
	 */
	static int keeperY(MatchView m, int side) {
		return ((int[]) Game.field(m, "keeperY"))[side];
	}

	static int kickSpeed(MatchView m) {
		return (Integer) Game.field(m, "kickSpeed");
	}

	/** Taps the screen where the field point (x, y) shows. */
	static void touch(int x, int y) {
		int[] at = Game.onScreen(x, y);
		Game.tap(at[0], at[1]);
	}

	/** Moves the pause menu's selector to row r with key 4 and picks it. */
	static void select(int r) {
		// Key 4 steps the selector the opposite way to key 6, which moves to (row + 3) % 4.
		while (Game.match().menuIndex != r) {
			Game.key('4');
		}
		Game.key('5');
	}

	@Test
	public void matchPlay() {
		MatchView m = Game.newGame();
		// Right after kickoff the ball must already sit up and left of the centre (160, 120).
		assertTrue("the kickoff leaves the centre", m.ballX < 160 && m.ballY < 120);
		Game.waitFor("player 0 takes the kickoff", () -> m.selectedPlayer == 0);
		// A ball heading 270 (y shrinking) at y 14 must reflect off the top wall to 90.
		Game.place(160, 14, 270, 4);
		Game.waitFor("a bounce off the top wall", () -> m.ballAngle == 90);
		Game.place(60, 100, 0, 0);
		Game.waitFor("the left keeper follows the ball", () -> keeperY(m, 0) == 100);
		// After the keeper settles at y 100, a ball rolling left at speed 4 must come back faster
		// and heading right, outside 90..270.
		Game.place(45, 100, 180, 4);
		Game.waitFor("a bounce off the keeper", () -> m.ballSpeed > 4);
		assertTrue(m.ballAngle < 90 || m.ballAngle > 270);
	}

	@Test
	public void kickByKeys() {
		MatchView m = Game.newGame();
		Game.place(160, 120, 90, 8);
		// With the ball loose, 5 must not start a wind-up.
		Game.key('5');
		assertFalse("5 without the ball", m.pendingKick);
		Game.giveBall(4);
		int facing = m.playerAngle[4];
		// Holding 8 for three frames turns player 4 by 20 degrees or more in steps of 10.
		Game.canvas.keyPressed('8');
		Game.waitFrames(3);
		Game.canvas.keyReleased('8');
		Game.waitFrames(1);
		int turned = (m.playerAngle[4] - facing + 360) % 360;
		assertTrue("8 turns while held: " + turned, turned >= 20 && turned % 10 == 0);
		Game.key('2');
		assertTrue("2 turns back", (m.playerAngle[4] - facing + 360) % 360 < turned);
		// A quick press and release of 5 winds up once; the next 5 kicks, so two wind-ups give
		// speed 13 where one gives 9.
		Game.canvas.keyPressed('5');
		Game.canvas.keyReleased('5');
		Game.waitFor("a wind-up", () -> m.pendingKick);
		assertEquals("a tap of 5 winds up once", 1, m.dribbleLevel);
		Game.key('5');
		Game.waitFor("the kick", () -> m.selectedPlayer == -1);
		assertEquals("two wind-ups kick at 13", 13, kickSpeed(m));
		Game.giveBall(4);
		Game.key('5');
		Game.waitFor("the kick", () -> m.selectedPlayer == -1);
		assertEquals("one wind-up kicks at 9", 9, kickSpeed(m));
	}

	@Test
	public void aimAndKickByTouch() {
		MatchView m = Game.newGame();
		Game.giveBall(0);
		// From 60 px behind the player a touch aims nothing; from (-20, +20) the line through the
		// player runs along (20, -20), atan2 -45, so 315.
		int[] at = Game.onScreen(m.playerX[0] - 60, m.playerY[0]);
		Game.canvas.pointerPressed(at[0], at[1]);
		assertFalse("a touch 60 px away aims nothing", m.pendingKick);
		at = Game.onScreen(m.playerX[0] - 20, m.playerY[0] + 20);
		Game.canvas.pointerPressed(at[0], at[1]);
		assertEquals("aimed from the touch through the player", 315, m.playerAngle[0]);
		// Dragging 30 px behind sets the ball angle 0 and power 30 / 20 = 1; at 60 px, 3 would
		// follow but is capped at 2.
		at = Game.onScreen(m.playerX[0] - 30, m.playerY[0]);
		Game.canvas.pointerDragged(at[0], at[1]);
		assertEquals(0, m.ballAngle);
		assertEquals("power 30 / 20", 1, m.dribbleLevel);
		at = Game.onScreen(m.playerX[0] - 60, m.playerY[0]);
		Game.canvas.pointerDragged(at[0], at[1]);
		assertEquals("power at most 2", 2, m.dribbleLevel);
		Game.canvas.pointerReleased(at[0], at[1]);
		Game.waitFor("the kick", () -> m.selectedPlayer == -1);
		assertEquals(13, kickSpeed(m));
		assertEquals(0, m.playerAngle[0]);
	}

	@Test
	public void shake() {
		Game.newGame();
		MatchView m = Game.giveBall(0);
		// Key -6 shakes only a loose ball: speed drops to stopSpeed, frameCount restarts and the
		// heading stays near 90.
		Game.key(-6);
		assertEquals("no shake while a player holds the ball", 0, m.ballSpeed);
		Game.place(160, 120, 90, 8);
		// Waiting past 5 frames first makes the frameCount reset below 5 visible.
		Game.waitFor("5 frames", () -> m.frameCount > 5);
		Game.key(-6);
		assertEquals(m.stopSpeed, m.ballSpeed);
		assertTrue(m.frameCount < 5 && m.ballAngle > 70 && m.ballAngle < 110);
		Game.place(160, 120, 90, 8);
		Game.waitFor("5 frames", () -> m.frameCount > 5);
		// Field point (290, 225) lies on the SHAKE box.
		touch(290, 225);
		assertEquals("the SHAKE box", m.stopSpeed, m.ballSpeed);
	}

	@Test
	public void computerTeam() {
		MatchView m = Game.newGame();
		// Player 5 plays itself: it winds up to 2, kicks at 10..14 and turns to face the kick.
		Game.giveBall(5);
		Game.waitFor("a wind-up", () -> m.dribbleLevel == 2);
		Game.waitFor("the kick", () -> m.selectedPlayer != 5);
		int speed = kickSpeed(m);
		assertTrue("the computer kicks at 10..14", speed >= 10 && speed <= 14);
		assertEquals("the kicker faces the kick", m.ballAngle, m.playerAngle[5]);
	}

	@Test
	public void goal() {
		MatchView m = Game.newGame();
		// The first goal runs with sound off, the second with it back on.
		Game.midlet.settings[0] = 0;
		// Home scores at the right end and the away side then kicks off (state 2); a goal at the
		// left end gives the home kickoff (state 1).
		Game.place(298, 120, 0, 4); // straight along the field
		Game.waitFor("the goal banner", () -> m.state == 3);
		assertEquals(1, m.homeScore);
		Game.waitFor("the next kickoff", () -> m.state != 3);
		assertEquals("the away side kicks off", 2, m.state);
		Game.waitFor("the kickoff", () -> m.state == 0);
		Game.midlet.settings[0] = 1;
		Game.place(22, 120, 180, 4);
		Game.waitFor("the goal banner", () -> m.state == 3);
		assertEquals(1, m.awayScore);
		Game.waitFor("the next kickoff", () -> m.state != 3);
		assertEquals("the home side kicks off", 1, m.state);
		Game.waitFor("the kickoff", () -> m.state == 0);
		Game.place(298, 120, 355, 4);
		Game.waitFor("the goal banner", () -> m.state == 3);
		assertEquals("a shot at 355 degrees scores", 2, m.homeScore);
	}

	@Test
	public void clockAndResult() {
		MatchView m = Game.newGame();
		Game.waitFrames(2);
		assertTrue("five minutes on the clock", m.timeLeft > 290 && m.timeLeft <= 300);
		// Moving startTime back 300000 ms spends the five minutes at once; game over (state 5)
		// returns to the menu, and the next match starts 0-0.
		m.startTime -= 300000;
		Game.waitFor("the game over banner", () -> m.state == 5 && Game.canvas.ready);
		Game.waitFor("the menu", () -> Game.screen() == 6);
		Game.newGame();
		assertEquals(0, m.homeScore + m.awayScore);
		assertTrue("a fresh clock", m.timeLeft > 290);
	}

	@Test
	public void pauseMenu() {
		MatchView m = Game.newGame();
		Game.key(-7);
		assertEquals(4, m.state);
		int row = m.menuIndex;
		long elapsed = m.elapsed;
		// Moving startTime back while paused must leave elapsed unchanged, and after resume it
		// grows by less than 2 in two frames.
		m.startTime -= 10000;
		Game.waitFrames(3);
		assertEquals("the clock stands while paused", elapsed, m.elapsed);
		Game.key('6');
		assertEquals("6 moves up", (row + 3) % 4, m.menuIndex);
		select(0);
		assertEquals("resume", 0, m.state);
		Game.waitFrames(2);
		assertTrue(m.elapsed < elapsed + 2);
		// # reopens the pause menu, where row 2 flips sound.
		Game.key('#');
		select(2);
		assertEquals("5 flips sound", 0, Game.midlet.settings[0]);
		// Rows answer taps at field x 160: y 80 resume, 135 sound, 170 vibration; x 60 lies beside
		// them.
		touch(160, 135);
		assertEquals("a tap on the sound row", 1, Game.midlet.settings[0]);
		touch(160, 170);
		assertEquals("a tap on the vibration row highlights it", 3, m.menuIndex);
		assertEquals("and flips it", 0, Game.midlet.settings[1]);
		Game.midlet.settings[1] = 1;
		touch(60, 135);
		assertEquals("a tap beside the rows", 3, m.menuIndex);
		touch(160, 80);
		assertEquals("resume by touch", 0, m.state);
		Game.waitFor("10 frames", () -> m.frameCount > 10 && m.state == 0);
		// Field point (300, 20) is the pause corner.
		touch(300, 20);
		assertEquals("the pause corner", 4, m.state);
		Game.key('5');
	}

	@Test
	public void hidden() {
		MatchView m = Game.newGame();
		Game.waitFrames(25);
		// Hiding the canvas pauses the match and keeps elapsed in pausedElapsed.
		Game.canvas.hideNotify();
		assertEquals(4, m.state);
		assertEquals(m.elapsed, m.pausedElapsed);
	}

	@Test
	public void ballAtY90CrossingTheLeftGoalLineScores() {
		MatchView m = Game.newGame();
		int away = m.awayScore;
		Game.place(22, 90, 180, 4);
		Game.waitFor("the goal", () -> m.state == 3);
		assertEquals(away + 1, m.awayScore);
	}

	@Test
	public void touchWhereTheBackButtonStandsKeepsTheMatch() {
		Game.newGame();
		// (200, 300) is where About's back button stands; in a match the tap must not leave screen
		// 7.
		Game.tap(200, 300);
		assertEquals(7, Game.screen());
	}
}
