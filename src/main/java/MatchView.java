/*
 * Runs one match of a ten-player, two-keeper football game on a fixed 320x240 field. The
 * constructor loads sprites and places players, update advances a state machine once per frame,
 * and paint draws the field plus an overlay for the current state. The key and pointer handlers
 * steer the held player or drive the pause menu. The int field state selects the mode, and
 * frameCount, zeroed at goals, possession changes and state switches, gates most delays. The match
 * clock advances only in state 0: elapsed seconds are banked in pausedElapsed and startTime is
 * re-based whenever play resumes.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MatchView {
  /**
   * Mode read by update, the handlers and paint: 0 live play, 1 and 2 kickoff toward player 0 or
   * player 5, 3 after a goal, 4 pause menu, 5 time up. The constructor sets 1 only once loading
   * succeeds.
   */
  int state = 0;

  /**
   * Drives kickoff speeds, shots, passes, keeper rebounds, edge deflections and the shake;
   * nextInt() % n gives -(n-1)..n-1, so Math.abs is applied where only non-negative values are
   * wanted.
   */
  Random random;

  /**
   * Indexed [team][dribbleLevel] with team = playerIndex / 5; each sheet is cut into 9 frames for
   * angles 0..44 within a 90-degree quadrant, in 5-degree steps.
   */
  private Sprite playerWalkSprites[][];

  /**
   * Same indexing as playerWalkSprites, used for quadrant frames 9..17 (angles 45..89 within each
   * quadrant) after subtracting 9.
   */
  private Sprite playerKickSprites[][];

  /**
   * Animated by nextFrame on every play frame and drawn centred on ballX, ballY.
   */
  private Sprite ball;

  private Sprite ringSprite;

  /**
   * Drawn first in each paint, and offset at random while a shake is showing.
   */
  private Image groundImage;

  /**
   * Index 0 is drawn at x 0 and index 1 at screenWidth - 25, both from y 79, after the players.
   */
  private Image goalPosts[];

  private Image timeBandImage;

  /**
   * Index 0 is the left keeper and 1 the right, each drawn centred on its keeperX, keeperY.
   */
  private Image keeperImages[];

  private Image soundOnImage;

  private Image soundOffImage;

  private Image vibrationOnImage;

  private Image vibrationOffImage;

  private Image selectorImage;

  private Image optionImage;

  /**
   * Players never move after construction; only their angles and the held player's drawn offset
   * change. Indices 0..4 form team 0, which the keys control and whose goals raise homeScore; 5..9
   * form team 1, which aims and kicks by itself.
   */
  int playerX[];

  int playerY[];

  /**
   * Facing in degrees; resetPlay sets 0 for team 0 and 180 for team 1, and the ball is kept 15
   * pixels ahead of a holder along this angle.
   */
  int playerAngle[];

  /**
   * Where the held player is drawn: its position moved back by dribbleLevel * 5 pixels opposite
   * its facing, so winding up a kick pulls the sprite away from the ball.
   */
  private int selectedX;

  private int selectedY;

  /**
   * Opposite of the held player's facing, used only to compute that pull-back offset.
   */
  private int selectedAngle;

  int ballX;

  int ballY;

  /**
   * Heading in degrees; each moving frame adds a step derived from it and ballSpeed to ballX and
   * ballY.
   */
  int ballAngle;

  /**
   * Step size per frame; 0 while a player holds the ball.
   */
  int ballSpeed;

  /**
   * Speed copied into ballSpeed when a held ball is released: 5 + 4 * dribbleLevel for team 0,
   * 10..14 for team 1.
   */
  private int kickSpeed;

  /**
   * Speeds above this decay by one every fourth frame; edge rebounds raise slower balls by one,
   * and players pull the ball toward themselves only at or below it.
   */
  private int maxSpeed = 4;

  /**
   * Speed the shake sets; paint treats ballSpeed equal to it during the first 10 frames as the cue
   * to shake the ground.
   */
  int stopSpeed = 2;

  private int keeperX[];

  private int keeperY[];

  /**
   * Row selectedPlayer - 5 lists the teammates that team-1 player may pass to; one entry is picked
   * at random.
   */
  private int passTargets[][] = {
      { 6, 8, 9 }, { 5, 7, 9 }, { 6, 9 }, { 5, 9 }, { 5, 6, 7, 8 }
  };

  /**
   * Logical field size used by every coordinate; handlePointer remaps touches into it when the
   * canvas is 240 wide.
   */
  int screenWidth = 320;

  int screenHeight = 240;

  /**
   * Frames since the last reset, compared against 4, 10 or 50 as the delay before kickoffs, grabs,
   * turns, kicks, shakes and state exits.
   */
  int frameCount = 0;

  /**
   * 1 or 2, the kickoff state last run; a goal flips it so kickoffs alternate, and time-up returns
   * to it.
   */
  private int side;

  /**
   * Last player to release the ball; it may not regain it until frameCount passes 10, so a kick is
   * not caught at once by its own kicker.
   */
  private int lastPlayer;

  private int passTarget;

  /**
   * -1 while the ball is free, else the index of the player holding it.
   */
  int selectedPlayer;

  /**
   * Wind-up 0..2; selects the held player's sprite sheet and pull-back, and counts down one per
   * frame during a charged kick before release.
   */
  int dribbleLevel;

  /**
   * True from the start of a kick until update has counted dribbleLevel down to 0 and released the
   * ball; turning and further wind-up are refused meanwhile.
   */
  boolean kickCharging = false;

  /**
   * Set by pressing 5 on a held team-0 ball and consumed by the release that starts the kick.
   */
  boolean pendingKick = false;

  /**
   * homeScore counts balls entering the right goal, awayScore those entering the left.
   */
  int homeScore;

  int awayScore;

  /**
   * Seconds remaining of the 300-second match; paint shows it as minutes and seconds.
   */
  long timeLeft;

  /**
   * Seconds played, recomputed each play frame as pausedElapsed plus whole seconds since
   * startTime.
   */
  long elapsed;

  long startTime;

  /**
   * Seconds banked before the current stretch of play; copied from elapsed whenever play stops or
   * restarts, so re-basing startTime loses no time.
   */
  long pausedElapsed;

  CartoonFootBallMidlet midlet;

  /**
   * Highlighted pause-menu row 0..3: resume, menu, sound toggle, vibration toggle.
   */
  int menuIndex;

  /**
   * Key replayed by update on every play frame while it is held; 0 means none.
   */
  private int pendingKey;

  /**
   * Loads every image, builds the sprite sheets, places the ten players, then resets the play and
   * enters kickoff state 1. If any load throws, the trace is printed and the fields not yet set,
   * including state, keep their defaults.
   */
  public MatchView(CartoonFootBallMidlet midlet) {
    try {
      this.midlet = midlet;
      random = new Random();
      ball = new Sprite(Image.createImage("/elastic soccer/ball.png"), 18, 18);

      // Each walk sheet is cut along its width into 9 equal frames of full height.
      playerWalkSprites = new Sprite[2][];
      playerWalkSprites[0] = new Sprite[3];
      Image playerwalkimage = Image
          .createImage("/elastic soccer/player0_0_0.png");
      playerWalkSprites[0][0] = new Sprite(playerwalkimage, playerwalkimage
          .getWidth() / 9, playerwalkimage.getHeight());
      playerwalkimage = Image.createImage("/elastic soccer/player0_1_0.png");
      playerWalkSprites[0][1] = new Sprite(playerwalkimage, playerwalkimage
          .getWidth() / 9, playerwalkimage.getHeight());
      playerwalkimage = Image.createImage("/elastic soccer/player0_2_0.png");
      playerWalkSprites[0][2] = new Sprite(playerwalkimage, playerwalkimage
          .getWidth() / 9, playerwalkimage.getHeight());
      playerWalkSprites[1] = new Sprite[3];
      playerwalkimage = Image.createImage("/elastic soccer/player1_0_0.png");
      playerWalkSprites[1][0] = new Sprite(playerwalkimage, playerwalkimage
          .getWidth() / 9, playerwalkimage.getHeight());
      playerwalkimage = Image.createImage("/elastic soccer/player1_1_0.png");
      playerWalkSprites[1][1] = new Sprite(playerwalkimage, playerwalkimage
          .getWidth() / 9, playerwalkimage.getHeight());
      playerwalkimage = Image.createImage("/elastic soccer/player1_2_0.png");
      playerWalkSprites[1][2] = new Sprite(playerwalkimage, playerwalkimage
          .getWidth() / 9, playerwalkimage.getHeight());

      // Kick sheets are cut into 10 frames for team 0 and 9 for team 1.
      playerKickSprites = new Sprite[2][];
      playerKickSprites[0] = new Sprite[3];
      Image playerkickimage = Image
          .createImage("/elastic soccer/player0_0_1.png");
      playerKickSprites[0][0] = new Sprite(playerkickimage, playerkickimage
          .getWidth() / 10, playerkickimage.getHeight());
      playerkickimage = Image.createImage("/elastic soccer/player0_1_1.png");
      playerKickSprites[0][1] = new Sprite(playerkickimage, playerkickimage
          .getWidth() / 10, playerkickimage.getHeight());
      playerkickimage = Image.createImage("/elastic soccer/player0_2_1.png");
      playerKickSprites[0][2] = new Sprite(playerkickimage, playerkickimage
          .getWidth() / 10, playerkickimage.getHeight());
      playerKickSprites[1] = new Sprite[3];
      playerkickimage = Image.createImage("/elastic soccer/player1_0_1.png");
      playerKickSprites[1][0] = new Sprite(playerkickimage, playerkickimage
          .getWidth() / 9, playerkickimage.getHeight());
      playerkickimage = Image.createImage("/elastic soccer/player1_1_1.png");
      playerKickSprites[1][1] = new Sprite(playerkickimage, playerkickimage
          .getWidth() / 9, playerkickimage.getHeight());
      playerkickimage = Image.createImage("/elastic soccer/player1_2_1.png");
      playerKickSprites[1][2] = new Sprite(playerkickimage, playerkickimage
          .getWidth() / 9, playerkickimage.getHeight());

      Image ringimage = Image.createImage("/elastic soccer/ring.png");
      // 18 ring frames cover one 90-degree quadrant in 5-degree steps; paint rotates the sprite
      // for the other three.
      ringSprite = new Sprite(ringimage, ringimage.getWidth() / 18, ringimage
          .getHeight());

      keeperImages = new Image[2];
      keeperImages[0] = Image.createImage("/elastic soccer/golie0.png");
      keeperImages[1] = Image.createImage("/elastic soccer/golie1.png");

      groundImage = Image.createImage("/elastic soccer/ground.png");
      goalPosts = new Image[2];
      goalPosts[0] = Image.createImage("/elastic soccer/goalpost0.png");
      goalPosts[1] = Image.createImage("/elastic soccer/goalpost1.png");
      timeBandImage = Image.createImage("/elastic soccer/timeBand.png");

      soundOffImage = Image.createImage("/soccer/sound0.png");
      soundOnImage = Image.createImage("/soccer/sound1.png");
      vibrationOffImage = Image.createImage("/soccer/vibration0.png");
      vibrationOnImage = Image.createImage("/soccer/vibration1.png");
      selectorImage = Image.createImage("/soccer/selector.png");
      optionImage = Image.createImage("/menu/option.png");
      ballX = screenWidth >> 1;
      ballY = screenHeight >> 1;

      playerX = new int[10];
      playerY = new int[10];
      playerAngle = new int[10];

      // The two layouts mirror each other left to right, e.g. player 1 at (57, 55) against player
      // 6 at (263, 55), and player 4 at (225, 120) against player 9 at (95, 120).
      playerX[0] = 128;
      playerY[0] = 40;

      playerX[1] = 57;
      playerY[1] = 55;

      playerX[2] = 57;
      playerY[2] = screenHeight - 55;

      playerX[3] = 197;
      playerY[3] = screenHeight - 40;

      playerX[4] = screenWidth - 95;
      playerY[4] = screenHeight >> 1;

      playerX[5] = 195;
      playerY[5] = 40;

      playerX[6] = screenWidth - 57;
      playerY[6] = 55;

      playerX[7] = screenWidth - 57;
      playerY[7] = screenHeight - 55;

      playerX[8] = 128;
      playerY[8] = screenHeight - 40;

      playerX[9] = 95;
      playerY[9] = screenHeight >> 1;

      keeperX = new int[2];
      keeperY = new int[2];

      // resetPlay writes keeperX and keeperY, so both arrays must exist first.
      resetPlay();
      state = 1;
      startTime = System.currentTimeMillis();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Returns to the kickoff layout: releases possession, turns the teams to 0 and 180 degrees,
   * centres both keepers vertically 30 pixels in from their ends and puts the ball on the centre
   * spot. Scores, clock and state are left to the caller.
   */
  void resetPlay() {
    selectedPlayer = -1;
    playerAngle[0] = 0;
    playerAngle[1] = 0;
    playerAngle[2] = 0;
    playerAngle[3] = 0;
    playerAngle[4] = 0;
    playerAngle[5] = 180;
    playerAngle[6] = 180;
    playerAngle[7] = 180;
    playerAngle[8] = 180;
    playerAngle[9] = 180;
    keeperX[0] = 30;
    keeperY[0] = screenHeight >> 1;
    keeperX[1] = screenWidth - 30;
    keeperY[1] = screenHeight >> 1;
    ballX = screenWidth >> 1;
    ballY = screenHeight >> 1;
  }

  /**
   * Advances one frame of the state machine; frameCount grows first, so each state's delay
   * includes this frame.
   */
  public final void update() {
    frameCount++;
    switch (state) {
    case 1:
      // After 11 frames the ball leaves the centre toward player 0 at speed 5..9, and the clock is
      // re-based so the wait is not counted.
      if (frameCount > 10) {
        selectedPlayer = -1;
        lastPlayer = -1;
        side = 1;
        ballAngle = FixedMath.angle(ballX, ballY, playerX[0], playerY[0]);
        ballSpeed = 5 + Math.abs(random.nextInt() % 5);
        state = 0;

        pausedElapsed = elapsed;
        startTime = System.currentTimeMillis();
      }
      break;

    case 2:
      if (frameCount > 10) {
        selectedPlayer = -1;
        lastPlayer = -1;

        side = 2;
        ballAngle = FixedMath.angle(ballX, ballY, playerX[5], playerY[5]);
        ballSpeed = 5 + Math.abs(random.nextInt() % 5);
        state = 0;
        pausedElapsed = elapsed;
        startTime = System.currentTimeMillis();
      }
      break;

    case 3:
      // After a goal the field resets and the kickoff flips: following side 1, play restarts
      // through state 2 toward player 5, and the reverse.
      if (frameCount > 50) {
        resetPlay();
        if (side == 1) {
          side = 2;
        } else {
          side = 1;
        }
        frameCount = 0;
        state = side;
      }
      break;

    case 0:
      // A held turn key is replayed before the ball moves, so turning continues each frame without
      // new key events.
      if (pendingKey != 0) {
        handleKeyAction(pendingKey);
      }
      ball.nextFrame();
      if (ballSpeed > 0) {
        // Fast balls lose one speed every fourth frame until they reach maxSpeed; a kick at 13
        // needs 9 such drops, about 36 frames, to reach 4.
        if (ballSpeed > maxSpeed && frameCount % 4 == 0) {
          ballSpeed--;
        }
        // The product of speed and the FixedMath cosine or sine is shifted right 14 bits to give
        // this frame's pixel step.
        ballX += ballSpeed * FixedMath.cos(ballAngle) >> 14;
        ballY += ballSpeed * FixedMath.sin(ballAngle) >> 14;

        // A goal needs the ball past the 20-pixel line, inside y 80..160 and travelling toward
        // that goal.
        if (ballY > 79 && ballY < 263) {
          // Left end: a heading between 100 and 260 degrees inside the goal mouth counts for
          // awayScore; otherwise the heading becomes 360 - angle and a slow ball gains one speed.
          if (ballX < 20) {
            if (ballAngle > 100 && ballAngle < 260 && ballY > 79 && ballY < 161) {
              frameCount = 0;
              state = 3;
              awayScore++;
              midlet.playSound(1);
            } else {
              ballAngle = 360 - ballAngle;
              if (ballSpeed < maxSpeed) {
                ballSpeed++;
              }
            }
          } else if (ballX > screenWidth - 20) {
            // Right end accepts headings within 80 degrees of 0 for homeScore.
            if (((ballAngle > 280 && ballAngle < 360) || (ballAngle >= 0 && ballAngle < 80))
                && ballY > 79 && ballY < 161) {
              frameCount = 0;
              state = 3;
              homeScore++;
              midlet.playSound(1);
            } else {
              ballAngle = 360 - ballAngle;
              if (ballSpeed < maxSpeed) {
                ballSpeed++;
              }
            }
          }
        }

        // Near the left end, outside the goal mouth the ball is clamped to x 10 with its
        // horizontal direction reversed (200 becomes 340, 150 becomes 30); in the band y 76..86
        // around the upper goal edge it is deflected with 0..9 degrees of noise.
        if (ballX < 25) {
          if (ballX < 10 && (ballY < 79 || ballY > 161)) {
            ballX = 10;
            if (ballAngle > 180) {
              ballAngle = 540 - ballAngle;
            } else {
              ballAngle = 180 - ballAngle;
            }
          } else if (ballY > 75 && ballY < 87) {
            ballAngle = (360 - ballAngle) + Math.abs(random.nextInt() % 10);
          }

        } else if (ballX > screenWidth - 25) {
          // Right end mirrors this: clamp to x 310 and reverse horizontally (30 becomes 150, 300
          // becomes 240); the noisy band is y 156..166 around the lower goal edge, with 0..4
          // degrees subtracted.
          if (ballX > screenWidth - 10 && (ballY < 79 || ballY > 161)) {
            ballX = screenWidth - 10;
            if (ballAngle < 90) {
              ballAngle = 180 - ballAngle;
            } else {
              ballAngle = 540 - ballAngle;
            }
          } else if (ballY > 155 && ballY < 167) {
            ballAngle = (360 - ballAngle) - Math.abs(random.nextInt() % 5);
          }
        }
        // Top and bottom edges clamp the ball 10 pixels in and flip its vertical direction.
        if (ballY < 10) {
          ballY = 10;
          ballAngle = 360 - ballAngle;
        } else if (ballY > screenHeight - 10) {
          ballY = screenHeight - 10;
          ballAngle = 360 - ballAngle;
        }

        // Entering a keeper's 29-pixel square sends the ball away from that keeper's goal one
        // speed faster: keeper 0 picks -89..89, wrapped into 0..89 or 271..359, and keeper 1 picks
        // 91..269.
        if (Math.abs(ballX - keeperX[0]) < 15
            && Math.abs(ballY - keeperY[0]) < 15) {
          ballAngle = random.nextInt() % 90;
          if (ballAngle < 0) {
            ballAngle = 360 + ballAngle;
          }
          ballSpeed++;
        } else if (Math.abs(ballX - keeperX[1]) < 15
            && Math.abs(ballY - keeperY[1]) < 15) {
          ballAngle = 180 + random.nextInt() % 90;
          ballSpeed++;
        }
      }
      // Keepers step one pixel on frames whose bit 1 is clear, two of every four: the keeper on
      // the ball's half follows ballY within 79..161, and the other drifts back toward y 120.
      if ((frameCount & 2) == 0) {
        if (ballX < screenWidth >> 1) {
          if (keeperY[0] > ballY) {
            keeperY[0]--;
          } else {
            keeperY[0]++;
          }
          if (keeperY[0] < 79) {
            keeperY[0] = 79;
          } else if (keeperY[0] > 161) {
            keeperY[0] = 161;
          }
          if (keeperY[1] < screenHeight >> 1) {
            keeperY[1]++;
          } else {
            keeperY[1]--;
          }
        } else {
          if (keeperY[1] > ballY) {
            keeperY[1]--;
          } else {
            keeperY[1]++;
          }
          if (keeperY[1] < 79) {
            keeperY[1] = 79;
          } else if (keeperY[1] > 161) {
            keeperY[1] = 161;
          }
          if (keeperY[0] < screenHeight >> 1) {
            keeperY[0]++;
          } else {
            keeperY[0]--;
          }
        }
      }
      // Free ball: the first player in index order within 15 pixels on both axes takes it unless
      // it was the last kicker and frameCount is 10 or less; the search stops at that player
      // either way.
      if (selectedPlayer == -1) {
        for (byte playerIndex = 0; playerIndex < playerX.length; playerIndex++) {
          if (Math.abs(playerX[playerIndex] - ballX) < 15
              && Math.abs(playerY[playerIndex] - ballY) < 15) {
            if (playerIndex != lastPlayer || frameCount > 10) {
              selectedPlayer = playerIndex;
              ballSpeed = 0;
              frameCount = 0;
            }
            if (selectedPlayer >= 0) {
              // The holder turns to face back along the ball's path and the ball is parked 15
              // pixels in front, aimed along that facing; a ball arriving at 30 degrees makes the
              // player face 210.
              playerAngle[selectedPlayer] = (ballAngle + 180) % 360;
              ballX = playerX[selectedPlayer]
                  + ((15 * FixedMath.cos(playerAngle[selectedPlayer])) >> 14);
              ballY = playerY[selectedPlayer]
                  + ((15 * FixedMath.sin(playerAngle[selectedPlayer])) >> 14);
              ballAngle = playerAngle[selectedPlayer];
              selectedX = playerX[selectedPlayer];
              selectedY = playerY[selectedPlayer];
            }
            if (selectedPlayer > 4) {
              // The absolute value of -9..9 exceeds 5 only for 6..9, so about 4 in 10 possessions
              // shoot at keeperX[0] with a vertical offset of -34..34 around the centre; the rest
              // pass.
              if (Math.abs(random.nextInt() % 10) > 5) {
                ballAngle = FixedMath.angle(ballX, ballY, keeperX[0],
                    (screenHeight >> 1) + random.nextInt() % 35);
              } else {
                // A random teammate is picked from this player's row; the check below moves a
                // target equal to the holder to the next team-1 index, e.g. 9 becomes 0 and then
                // 5.
                passTarget = passTargets[selectedPlayer - 5][Math
                    .abs(random.nextInt()
                        % passTargets[selectedPlayer - 5].length)];
                if (selectedPlayer == passTarget) {
                  passTarget = (passTarget + 1) % 10;
                  if (passTarget < 5) {
                    passTarget = 5 + passTarget;
                  }
                }
                ballAngle = FixedMath.angle(ballX, ballY, playerX[passTarget],
                    playerY[passTarget]);
              }
              // Team-1 kicks leave at 10..14, while team-0 kicks leave at 5..13.
              kickSpeed = 10 + Math.abs(random.nextInt() % 5);
            }
            break;
          }
          // A slow free ball within 30 pixels curves toward each such player in turn, so later
          // indices overwrite earlier ones in the same frame.
          if (ballSpeed <= maxSpeed
              && Math.abs(playerX[playerIndex] - ballX) < 30
              && Math.abs(playerY[playerIndex] - ballY) < 30) {
            ballAngle = FixedMath.angle(ballX, ballY, playerX[playerIndex],
                playerY[playerIndex]);
          }
        }
      } else {
        // The holder's drawn position is pulled back by dribbleLevel * 5 pixels, e.g. 10 pixels at
        // level 2.
        selectedAngle = (playerAngle[selectedPlayer] + 180) % 360;
        selectedX = playerX[selectedPlayer]
            + ((dribbleLevel * 5) * FixedMath.cos(selectedAngle) >> 14);
        selectedY = playerY[selectedPlayer]
            + ((dribbleLevel * 5) * FixedMath.sin(selectedAngle) >> 14);

        // A held ball stays put for 11 frames after it is taken before any turn or kick goes
        // ahead.
        if (frameCount > 10) {
          // Team 0 acts only through keys; once charging, each frame lowers dribbleLevel and at 0
          // the ball leaves at kickSpeed along ballAngle, with lastPlayer set to block an instant
          // recapture.
          if (selectedPlayer < 5) {
            if (kickCharging) {
              if (dribbleLevel > 0) {
                dribbleLevel--;
              } else {
                lastPlayer = selectedPlayer;
                ballSpeed = kickSpeed;
                frameCount = 0;

                selectedPlayer = -1;

                kickCharging = false;
              }
            }
          } else if (kickCharging) {
            // Team 1 runs the same countdown and, on release, also turns the kicker to the ball's
            // heading.
            if (dribbleLevel > 0) {
              dribbleLevel--;
            } else {
              lastPlayer = selectedPlayer;
              ballSpeed = kickSpeed;
              playerAngle[lastPlayer] = ballAngle;
              frameCount = 0;
              kickCharging = false;
              selectedPlayer = -1;
            }
          } else if (Math.abs(ballAngle - playerAngle[selectedPlayer]) > 5) {
            // Before kicking, a team-1 holder turns 5 degrees per frame, only upward, carrying the
            // ball around it at 15 pixels, until it is within 5 degrees of the aim. Later frames
            // then raise dribbleLevel to 1 and 2, set kickCharging, lower it to 1 and 0, and
            // release.
            playerAngle[selectedPlayer] = (playerAngle[selectedPlayer] + 5) % 360;
            ballX = playerX[selectedPlayer]
                + ((15 * FixedMath.cos(playerAngle[selectedPlayer])) >> 14);
            ballY = playerY[selectedPlayer]
                + ((15 * FixedMath.sin(playerAngle[selectedPlayer])) >> 14);
          } else if (dribbleLevel < 2) {
            dribbleLevel++;
          } else {
            kickCharging = true;
          }
        }
      }

      // Whole seconds: pausedElapsed 60 plus 12500 ms since startTime gives elapsed 72 and
      // timeLeft 228, measured against GameCanvas.frameStart.
      elapsed = pausedElapsed + (GameCanvas.frameStart - startTime) / 1000L;
      timeLeft = 300L - elapsed;
      if (timeLeft <= 0L) {
        frameCount = 0;
        state = 5;
      }
      break;
    case 5:
      // After 51 frames of the time-up overlay the elapsed count restarts from zero, the field
      // resets, state returns to the last kickoff side and the canvas is switched to its state 6.
      if (frameCount > 50) {
        timeLeft = 0L;
        startTime = System.currentTimeMillis();
        pausedElapsed = 0L;
        frameCount = 0;
        state = side;
        midlet.canvas.ready = false;
        resetPlay();
        midlet.canvas.frameCounter = 0;
        midlet.canvas.setState((byte) 6);
      }
      break;

    case 4:
    default:
      break;
    }
  }

  /**
   * Ends a held key; in play, releasing 5 or FIRE turns a pending wind-up into a charged kick.
   */
  protected final void handleKeyRelease(int keyCode) {
    // Clearing pendingKey first ends the auto-repeat that handleKeyAction starts for keys 2 and 8.
    pendingKey = 0;
    switch (state) {
    case 0:
      // Charging starts only after handleKeyAction(KEY_NUM5) has set pendingKick, so a kick needs
      // both calls in that order.
      if (keyCode == Canvas.KEY_NUM5 || midlet.canvas.getGameAction(keyCode) == Canvas.FIRE) {
        if (frameCount > 10 && selectedPlayer >= 0 && selectedPlayer < 5
            && !kickCharging && pendingKick) {
          kickCharging = true;
          pendingKick = false;
          // One press leaves dribbleLevel at 1, giving speed 9; two or more presses cap it at 2,
          // giving 13.
          kickSpeed = 5 + (dribbleLevel << 2);
        }
      }
      break;
    }
  }

  /**
   * Applies one key press: in play it pauses, turns or winds up the held team-0 player, or shakes
   * a free ball; in the pause menu it moves the highlight or activates the highlighted row. update
   * also calls it with pendingKey to repeat turns.
   */
  protected final void handleKeyAction(int keyCode) {
    switch (state) {
    case 0:
      // -7 pauses, with pausedElapsed banking the played seconds so that resuming loses none.
      if (keyCode == -7) {
        frameCount = 0;
        pausedElapsed = elapsed;
        state = 4;
        return;
      }
      if (keyCode == Canvas.KEY_NUM8) {
        if (frameCount > 10 && selectedPlayer >= 0 && selectedPlayer < 5
            && !kickCharging) {
          // Key 8 adds 10 degrees, wrapped by % 360; the ball is re-parked 15 pixels ahead of the
          // new facing and aimed along it.
          playerAngle[selectedPlayer] = (playerAngle[selectedPlayer] + 10) % 360;
          ballX = playerX[selectedPlayer]
              + ((15 * FixedMath.cos(playerAngle[selectedPlayer])) >> 14);
          ballY = playerY[selectedPlayer]
              + ((15 * FixedMath.sin(playerAngle[selectedPlayer])) >> 14);
          ballAngle = playerAngle[selectedPlayer];
          // update() replays pendingKey every play frame, so the player keeps turning 10 degrees
          // per frame until handleKeyRelease clears it.
          pendingKey = Canvas.KEY_NUM8;
        }
        return;
      }
      if (keyCode == Canvas.KEY_NUM2) {
        if (frameCount > 10 && selectedPlayer >= 0 && selectedPlayer < 5
            && !kickCharging) {
          // Key 2 subtracts 10 degrees and wraps negatives, e.g. 5 becomes -5 and then 355.
          playerAngle[selectedPlayer] = playerAngle[selectedPlayer] - 10;
          if (playerAngle[selectedPlayer] < 0) {
            playerAngle[selectedPlayer] = 360 + playerAngle[selectedPlayer];
          }
          ballX = playerX[selectedPlayer]
              + ((15 * FixedMath.cos(playerAngle[selectedPlayer])) >> 14);
          ballY = playerY[selectedPlayer]
              + ((15 * FixedMath.sin(playerAngle[selectedPlayer])) >> 14);
          ballAngle = playerAngle[selectedPlayer];
          pendingKey = Canvas.KEY_NUM2;
        }
        return;
      }
      if (keyCode == Canvas.KEY_NUM5) {
        if (frameCount > 10 && selectedPlayer >= 0 && selectedPlayer < 5
            && !kickCharging) {
          // Each press raises the wind-up by one, capped at 2, and aims the ball along the facing.
          dribbleLevel++;
          if (dribbleLevel > 2) {
            dribbleLevel = 2;
          }
          ballAngle = playerAngle[selectedPlayer];
          pendingKick = true;
        }
        return;
      }
      if (keyCode == -6) {
        // The shake works only while nobody holds the ball and more than 4 frames have passed. It
        // sets the ball to stopSpeed and skews its angle by -19..19; paint shakes the ground
        // while ballSpeed equals stopSpeed during the next 10 frames.
        if (selectedPlayer == -1 && frameCount > 4) {
          ballSpeed = stopSpeed;
          ballAngle += random.nextInt() % 20;
          frameCount = 0;
          if (midlet.settings[1] == 1) {
            midlet.display.vibrate(25);
          }
        }
        return;
      }

      break;

    case 4:
      if (keyCode == Canvas.KEY_NUM6) {
        // 6 steps the highlight back and 4 forward, both wrapping over four rows; 6 pressed on row
        // 0 gives row 3.
        menuIndex = (menuIndex + 3) % 4;
        return;
      }
      if (keyCode == Canvas.KEY_NUM4) {
        menuIndex = (menuIndex + 1) % 4;
        return;
      }
      if (keyCode == Canvas.KEY_NUM5) {
        // Row 0 resumes with startTime re-based so the pause is not counted; row 1 switches the
        // canvas to its state 6; rows 2 and 3 toggle settings[0] and settings[1], which paint
        // shows as sound and vibration.
        switch (menuIndex) {
        case 0:
          startTime = System.currentTimeMillis();
          state = 0;
          return;

        case 1:
          midlet.canvas.frameCounter = 0;
          midlet.canvas.setState((byte) 6);
          state = 0;
          return;

        case 2:
          if (midlet.settings[0] == 0) {
            midlet.settings[0] = 1;
          } else {
            midlet.settings[0] = 0;
          }
          return;

        case 3:
          if (midlet.settings[1] == 0) {
            midlet.settings[1] = 1;
          } else {
            midlet.settings[1] = 0;
          }
          return;
        }
      }

      break;
    }
  }

  /**
   * Maps a touch into the 320x240 field and treats it like a key: in play after 10 frames, as
   * releasing 5; in the pause menu, as activating a row, but only the row already highlighted.
   */
  protected final void handlePointer(int x, int y) {
    // On a 240-wide canvas the touch is rotated: x takes the old y and y becomes 240 minus the old
    // x, so (40, 100) maps to (100, 200).
    if (midlet.canvas.getWidth() == 240) {
      int temp = y;
      y = screenHeight - x;
      x = screenWidth - (screenWidth - temp);
    }

    switch (state) {
    case 0:
      if (frameCount > 10) {
        handleKeyRelease(Canvas.KEY_NUM5);
      }
      break;
    case 4:
      // Menu rows span x 107..212 and y 68..93, 95..120, 122..147 and 149..174.
      if (x > (screenWidth - 107) >> 1 && x < ((screenWidth - 107) >> 1) + 107) {
        if (y > 67 && y < 67 + 27) {
          if (menuIndex == 0) {
            startTime = System.currentTimeMillis();
            state = 0;
          }
        } else if (y > 67 + 27 && y < 67 + 54) {
          if (menuIndex == 1) {
            midlet.canvas.frameCounter = 0;
            midlet.canvas.frameCounter = 0;
            midlet.canvas.setState((byte) 6);
          }
        } else if (y > 67 + 54 && y < 67 + 81) {
          if (menuIndex == 2) {
            if (midlet.settings[0] == 0) {
              midlet.settings[0] = 1;
            } else {
              midlet.settings[0] = 0;
            }
          }
        } else if (y > 67 + 81 && y < 67 + 108 && menuIndex == 3) {
          if (midlet.settings[1] == 0) {
            midlet.settings[1] = 1;
          } else {
            midlet.settings[1] = 0;
          }
        }
      }
      break;
    }
  }

  /**
   * Draws back to front: ground, SHAKE button, option icon, the held player's ring, ball, keepers,
   * players, goal posts, the overlay for the state, then clock and scores. Player sprites are
   * shared, so each player's transform, frame and position are set right before its own paint
   * call.
   */
  public final void paint(Graphics g) {
    int kickIndex = 0;
    switch (state) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      // The ground shakes in the first 10 frames after a shake, offset by -9..9 on each axis; a
      // zero offset is replaced by (8, 4) so each such frame moves. Only the ground is translated.
      if (ballSpeed == stopSpeed && frameCount < 10) {
        int shakeX = random.nextInt() % 10;
        int shakeY = random.nextInt() % 10;
        if (shakeX == 0 && shakeY == 0) {
          shakeX = 8;
          shakeY = 4;
        }
        g.translate(shakeX, shakeY);
        g.drawImage(groundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.translate(-shakeX, -shakeY);
      } else {
        g.drawImage(groundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      g.setColor(0);
      g.fillRect(screenWidth - 53, screenHeight - 26, 52, 25);
      g.setColor(0xffffff);
      g.drawRect(screenWidth - 53, screenHeight - 26, 52, 25);
      GameCanvas.drawText("SHAKE", g, screenWidth - 47, screenHeight - 19);
      g.drawImage(optionImage, screenWidth - 15, 8, Graphics.TOP | Graphics.LEFT);

      if (selectedPlayer >= 0) {
        // Quadrant angle / 90 picks the rotation and the remainder / 5 picks the frame, e.g. 135
        // degrees gives ROT90 and frame 9.
        switch (playerAngle[selectedPlayer] / 90) {
        case 0:
          ringSprite.setTransform(Sprite.TRANS_NONE);
          ringSprite.setFrame(playerAngle[selectedPlayer] / 5);
          break;

        case 1:
          ringSprite.setTransform(Sprite.TRANS_ROT90);
          ringSprite.setFrame((playerAngle[selectedPlayer] - 90) / 5);
          break;

        case 2:
          ringSprite.setTransform(Sprite.TRANS_ROT180);
          ringSprite.setFrame((playerAngle[selectedPlayer] - 180) / 5);
          break;

        case 3:
          ringSprite.setTransform(Sprite.TRANS_ROT270);
          ringSprite.setFrame((playerAngle[selectedPlayer] - 270) / 5);
          break;
        }
        ringSprite.setPosition(playerX[selectedPlayer]
            - (ringSprite.getWidth() >> 1), playerY[selectedPlayer]
            - (ringSprite.getHeight() >> 1));
        ringSprite.paint(g);
      }
      ball.setPosition(ballX - (ball.getWidth() >> 1), ballY
          - (ball.getHeight() >> 1));
      ball.paint(g);
      g.drawImage(keeperImages[0], keeperX[0], keeperY[0], Graphics.HCENTER | Graphics.VCENTER);
      g.drawImage(keeperImages[1], keeperX[1], keeperY[1], Graphics.HCENTER | Graphics.VCENTER);
      // Each player's angle within its quadrant picks a frame 0..17: 0..8 come from the walk
      // sheet, 9..17 from the kick sheet minus 9, e.g. 60 degrees gives frame 12 and kick frame 3.
      // The holder uses the sheet for its dribbleLevel and is drawn at selectedX, selectedY.
      for (byte playerIndex = 0; playerIndex < playerX.length; playerIndex++) {
        switch (playerAngle[playerIndex] / 90) {
        case 0:
          int firstQuarterFrame;
          if ((firstQuarterFrame = playerAngle[playerIndex] / 5) < 9) {
            if (playerIndex == selectedPlayer) {
              playerWalkSprites[playerIndex / 5][dribbleLevel]
                  .setTransform(Sprite.TRANS_NONE);
              playerWalkSprites[playerIndex / 5][dribbleLevel].setFrame(firstQuarterFrame);
            } else {
              playerWalkSprites[playerIndex / 5][0]
                  .setTransform(Sprite.TRANS_NONE);
              playerWalkSprites[playerIndex / 5][0].setFrame(firstQuarterFrame);
            }
            kickIndex = 0;
          } else {
            kickIndex = 1;
            firstQuarterFrame -= 9;
            if (playerIndex == selectedPlayer) {
              playerKickSprites[playerIndex / 5][dribbleLevel]
                  .setTransform(Sprite.TRANS_NONE);
              playerKickSprites[playerIndex / 5][dribbleLevel].setFrame(firstQuarterFrame);
            } else {
              playerKickSprites[playerIndex / 5][0]
                  .setTransform(Sprite.TRANS_NONE);
              playerKickSprites[playerIndex / 5][0].setFrame(firstQuarterFrame);
            }
          }
          break;

        case 1:
          int secondQuarterFrame;
          if ((secondQuarterFrame = (playerAngle[playerIndex] - 90) / 5) < 9) {
            if (playerIndex == selectedPlayer) {
              playerWalkSprites[playerIndex / 5][dribbleLevel]
                  .setTransform(Sprite.TRANS_ROT90);
              playerWalkSprites[playerIndex / 5][dribbleLevel].setFrame(secondQuarterFrame);
            } else {
              playerWalkSprites[playerIndex / 5][0]
                  .setTransform(Sprite.TRANS_ROT90);
              playerWalkSprites[playerIndex / 5][0].setFrame(secondQuarterFrame);
            }
            kickIndex = 0;
          } else {
            kickIndex = 1;
            secondQuarterFrame -= 9;
            if (playerIndex == selectedPlayer) {
              playerKickSprites[playerIndex / 5][dribbleLevel]
                  .setTransform(Sprite.TRANS_ROT90);
              playerKickSprites[playerIndex / 5][dribbleLevel].setFrame(secondQuarterFrame);
            } else {
              playerKickSprites[playerIndex / 5][0]
                  .setTransform(Sprite.TRANS_ROT90);
              playerKickSprites[playerIndex / 5][0].setFrame(secondQuarterFrame);
            }
          }
          break;

        case 2:
          int thirdQuarterFrame;
          if ((thirdQuarterFrame = (playerAngle[playerIndex] - 180) / 5) < 9) {
            if (playerIndex == selectedPlayer) {
              playerWalkSprites[playerIndex / 5][dribbleLevel]
                  .setTransform(Sprite.TRANS_ROT180);
              playerWalkSprites[playerIndex / 5][dribbleLevel].setFrame(thirdQuarterFrame);
            } else {
              playerWalkSprites[playerIndex / 5][0]
                  .setTransform(Sprite.TRANS_ROT180);
              playerWalkSprites[playerIndex / 5][0].setFrame(thirdQuarterFrame);
            }
            kickIndex = 0;
          } else {
            kickIndex = 1;
            thirdQuarterFrame -= 9;
            if (playerIndex == selectedPlayer) {
              playerKickSprites[playerIndex / 5][dribbleLevel]
                  .setTransform(Sprite.TRANS_ROT180);
              playerKickSprites[playerIndex / 5][dribbleLevel].setFrame(thirdQuarterFrame);
            } else {
              playerKickSprites[playerIndex / 5][0]
                  .setTransform(Sprite.TRANS_ROT180);
              playerKickSprites[playerIndex / 5][0].setFrame(thirdQuarterFrame);
            }
          }
          break;

        case 3:
          int fourthQuarterFrame;
          if ((fourthQuarterFrame = (playerAngle[playerIndex] - 270) / 5) < 9) {
            if (playerIndex == selectedPlayer) {
              playerWalkSprites[playerIndex / 5][dribbleLevel]
                  .setTransform(Sprite.TRANS_ROT270);
              playerWalkSprites[playerIndex / 5][dribbleLevel].setFrame(fourthQuarterFrame);
            } else {
              playerWalkSprites[playerIndex / 5][0]
                  .setTransform(Sprite.TRANS_ROT270);
              playerWalkSprites[playerIndex / 5][0].setFrame(fourthQuarterFrame);
            }
            kickIndex = 0;
          } else {
            kickIndex = 1;
            fourthQuarterFrame -= 9;
            if (playerIndex == selectedPlayer) {
              playerKickSprites[playerIndex / 5][dribbleLevel]
                  .setTransform(Sprite.TRANS_ROT270);
              playerKickSprites[playerIndex / 5][dribbleLevel].setFrame(fourthQuarterFrame);
            } else {
              playerKickSprites[playerIndex / 5][0]
                  .setTransform(Sprite.TRANS_ROT270);
              playerKickSprites[playerIndex / 5][0].setFrame(fourthQuarterFrame);
            }
          }
          break;
        }
        // kickIndex 0 means the walk sheet was prepared for this player, so it is drawn and the
        // loop moves on.
        if (kickIndex == 0) {
          if (playerIndex == selectedPlayer) {
            playerWalkSprites[playerIndex / 5][dribbleLevel]
                .setPosition(selectedX
                    - (playerWalkSprites[playerIndex / 5][dribbleLevel].getWidth() >> 1),
                    selectedY
                        - (playerWalkSprites[playerIndex / 5][dribbleLevel].getHeight() >> 1));
            playerWalkSprites[playerIndex / 5][dribbleLevel].paint(g);
          } else {
            playerWalkSprites[playerIndex / 5][0]
                .setPosition(playerX[playerIndex]
                    - (playerWalkSprites[playerIndex / 5][0].getWidth() >> 1),
                    playerY[playerIndex]
                        - (playerWalkSprites[playerIndex / 5][0].getHeight() >> 1));
            playerWalkSprites[playerIndex / 5][0].paint(g);
          }
          continue;
        }
        if (playerIndex == selectedPlayer) {
          playerKickSprites[playerIndex / 5][dribbleLevel]
              .setPosition(selectedX
                  - (playerKickSprites[playerIndex / 5][dribbleLevel].getWidth() >> 1),
                  selectedY
                      - (playerKickSprites[playerIndex / 5][dribbleLevel].getHeight() >> 1));
          playerKickSprites[playerIndex / 5][dribbleLevel].paint(g);
        } else {
          playerKickSprites[playerIndex / 5][0]
              .setPosition(playerX[playerIndex]
                  - (playerKickSprites[playerIndex / 5][0].getWidth() >> 1),
                  playerY[playerIndex]
                      - (playerKickSprites[playerIndex / 5][0].getHeight() >> 1));
          playerKickSprites[playerIndex / 5][0].paint(g);
        }
      }

      // Posts are drawn after the players so they cover any player sprite overlapping them.
      g.drawImage(goalPosts[0], 0, 79, Graphics.TOP | Graphics.LEFT);
      g.drawImage(goalPosts[1], screenWidth - 25, 79, Graphics.TOP | Graphics.LEFT);

      // Time-up overlay: sets the canvas ready flag while drawn and shows won, lost or drawn by
      // comparing homeScore with awayScore.
      if (state == 5) {
        if (!midlet.canvas.ready) {
          midlet.canvas.ready = true;
        }
        g.drawImage(midlet.canvas.gameOverImage, screenWidth >> 1,
            (screenHeight >> 1) - 36, Graphics.HCENTER | Graphics.VCENTER);
        if (homeScore > awayScore) {
          g.drawImage(midlet.canvas.wonImage, screenWidth >> 1,
              (screenHeight >> 1) + 34, Graphics.HCENTER | Graphics.VCENTER);
        } else if (homeScore < awayScore) {
          g.drawImage(midlet.canvas.loseImage, screenWidth >> 1,
              (screenHeight >> 1) + 34, Graphics.HCENTER | Graphics.VCENTER);
        } else {
          g.drawImage(midlet.canvas.drawImage, screenWidth >> 1,
              (screenHeight >> 1) + 34, Graphics.HCENTER | Graphics.VCENTER);
        }
      } else if (state == 4) {
        // Pause menu: four items 28 pixels apart from y 69, with the selector 4 pixels left of and
        // above row menuIndex.
        g.drawImage(midlet.canvas.bandImage, screenWidth >> 1, screenHeight >> 1,
            Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(midlet.canvas.resumeImage, screenWidth - 99 >> 1,
            (screenHeight >> 1) - 51, Graphics.TOP | Graphics.LEFT);
        g.drawImage(midlet.canvas.menuImage, screenWidth - 99 >> 1,
            (screenHeight >> 1) - 51 + 28, Graphics.TOP | Graphics.LEFT);
        if (midlet.settings[0] > 0) {
          g.drawImage(soundOnImage, screenWidth - 99 >> 1,
              (screenHeight >> 1) - 51 + 56, Graphics.TOP | Graphics.LEFT);
        } else {
          g.drawImage(soundOffImage, screenWidth - 99 >> 1,
              (screenHeight >> 1) - 51 + 56, Graphics.TOP | Graphics.LEFT);
        }
        if (midlet.settings[1] > 0) {
          g.drawImage(vibrationOnImage, screenWidth - 99 >> 1,
              (screenHeight >> 1) - 51 + 84, Graphics.TOP | Graphics.LEFT);
        } else {
          g.drawImage(vibrationOffImage, screenWidth - 99 >> 1,
              (screenHeight >> 1) - 51 + 84, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(selectorImage, screenWidth - 107 >> 1,
            (screenHeight >> 1) - 55 + menuIndex * 28, Graphics.TOP | Graphics.LEFT);
      } else if (state == 3) {
        g.drawImage(midlet.canvas.goalImage, screenWidth >> 1, screenHeight >> 1,
            Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    // Clock and scores are drawn over every state; timeLeft 125 shows 02, a colon of two 2x2
    // squares, then 05.
    g.drawImage(timeBandImage, screenWidth >> 1, 10, Graphics.HCENTER | Graphics.VCENTER);
    if (timeLeft / 60L < 10L) {
      GameCanvas.drawText("0" + timeLeft / 60L, g, 142, 5);
    } else {
      GameCanvas.drawText(String.valueOf(timeLeft / 60L), g, 142, 5);
    }
    g.setColor(0xffffff);
    g.fillRect(159, 9, 2, 2);
    g.fillRect(159, 12, 2, 2);
    if (timeLeft % 60L < 10L) {
      GameCanvas.drawText("0" + timeLeft % 60L, g, 163, 5);
    } else {
      GameCanvas.drawText(String.valueOf(timeLeft % 60L), g, 163, 5);
    }
    // Team 0's score sits left of the clock and team 1's right of it.
    GameCanvas.drawText(String.valueOf(homeScore), g, 117, 5);
    GameCanvas.drawText(String.valueOf(awayScore), g, 188, 5);
  }
}
