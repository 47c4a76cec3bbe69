/*
 * Runs the game loop on its own thread. The run method polls every 50 ms and branches on state: 0
 * is the menu and 1 is the board. In board mode it treats the static BoardCanvas.screen as a state
 * machine, moving through swap animation, match checks, line shifts, clearing, level-up, game
 * over, name entry, score pages and the final win. Each case hands control to the next by setting
 * a new screen value. tickTimer counts down the shared timeLeft. The constructor leaves board and
 * canvas null, so both must be assigned before run reaches code that uses them.
 */
package Dock;

public final class GameState extends Thread {

	/**
	 * The outer loop in run keeps going while this is true.
	 */
	private boolean running = true;
	/**
	 * Once more than a second has passed since lastTick, the whole seconds elapsed are worked out
	 * and lastTick moves forward by that much, keeping the leftover fraction. For example, with
	 * lastTick 0 and a clock of 2500, ticks is 2 and lastTick becomes 2000.
	 */
	final void tickTimer() {
        if( System.currentTimeMillis() - 1000L > this.lastTick ) {
            int ticks = (int) (System.currentTimeMillis() - this.lastTick) / 1000;
            if( BoardCanvas.screen != 6 && BoardCanvas.screen != 7 ) {
            	// Time left drops by one per check, not by the number of elapsed seconds; screen
            	// states 6 and 7 freeze the countdown.
            	timeLeft--;
            }
            this.lastTick += ticks * 1000;
        }
        // Runs on every call, so with timeLeft at or below zero this reloads the image and resets
        // state 8 each time.
        if (timeLeft<=0)
        {
        	BoardCanvas.screen=8;
        	board.gameOverImage= GameCanvas.loadImage("/GAME-OVER.png");
        }
    }
	
	/**
	 * Set when endless mode grants bonus time. The board loop repaints while it is set and clears
	 * it after 1000 ms.
	 */
	boolean bonusShown = false;
	private long bonusShownTime = 0L;
	/**
	 * Animation counter for blinking. The menu counts it 0 to 2, blocked moves toggle it between 0
	 * and 1, and the score page alternates it.
	 */
	int phase = 0;
	/**
	 * Base time in ms for the countdown. tickTimer only ever advances it by whole seconds.
	 */
	long lastTick;
	/**
	 * Static, so every GameState shares one timeLeft value; the constructor resets it to zero.
	 */
	static int timeLeft;
	
	BoardCanvas board;
	GameCanvas canvas;
	int state = 0; // 0 - menu screen, 1 - game board
    
	public GameState()
	{
		timeLeft = 0;
		board = null;
		canvas = null;
	}
	

	/**
	 * Each pass may play the intro, waits 50 ms, then dispatches on state. The inner loops run
	 * until the state or screen changes, and continue returns to the top.
	 */
	public final void run() {

		while (running) {

			if (GameMidlet.skipLoad) this.canvas.playIntro();

			pause( 50 );
			switch( state ) {
			case 0:
			{
				BoardCanvas.releaseStartTime=System.currentTimeMillis();

			 	if (GameCanvas.screenState== 33)
				{
			 		this.canvas.loadGame();
				}

				while ((GameCanvas.screenState!=0)&&(state==0))
				{

					// phase steps 0, 1, 2, with each step taking 150 ms. On reaching 2 it resets
					// and holds for up to three 170 ms pauses, which the loop cuts short if state
					// leaves 0.
					if(this.phase >= 2) {
					    this.phase = 0;

						for( int ticks = 3; ticks > 0 && this.state == 0; ticks-- ) {
							pause( 170 );
						}

					} else {
					    this.phase++;
						pause( 150 );
					}

					this.canvas.repaint();
				}
				continue;
			}

			case 1:
			{
				// set after a swap that is being undone
				boolean swapBack = false;

				// Runs until screen 7 is reached or the board is dropped.
				while ((BoardCanvas.screen != 7) && (this.board != null)) {

					if (this.board.endless) {
						// every 1000 bonus points add 40 seconds
						while (this.board.levelScore >= 1000) {
							this.board.levelScore -= 1000;
							timeLeft += 40;
							this.bonusShown = true;
							this.bonusShownTime = System.currentTimeMillis();
						}
						if (this.bonusShown) {
							this.board.repaint();
							if (System.currentTimeMillis() - this.bonusShownTime > 1000L) {
								this.bonusShown = false;
							}
						}
						// more tile kinds as the score grows
						if (this.board.score > 2000) {
							this.board.tileRange = 6;
						}
						if (this.board.score > 4000) {
							this.board.tileRange = 7;
						}
						if (this.board.score > 8000) {
							this.board.tileRange = 8;
						}
					}

					switch( BoardCanvas.screen ) {

					case 0:
						pause( 50 );
						if (BoardCanvas.screen == 0) {
							this.board.repaint();
						}
						break;

					case 1:
					{
						if (BoardCanvas.lineBlocked && !swapBack) {
							this.phase = 0;
						}

						int distX;
						if (this.board.swapOffsetX > 0) {
							distX = this.board.swapOffsetX;
						} else {
							distX = -this.board.swapOffsetX;
						}
						int distY;
						if (this.board.swapOffsetY > 0) {
							distY = this.board.swapOffsetY;
						} else {
							distY = -this.board.swapOffsetY;
						}

						// Four steps per tile of the larger offset. An offset of 40 with tileWidth
						// 40 gives 4 steps of 87 ms each. An offset under a quarter tile gives 0
						// steps, so the loop and its division by steps are skipped.
						int steps;
						if (distX > distY) {
							steps = (distX << 2) / this.board.tileWidth;
						} else {
							steps = (distY << 2) / this.board.tileHeight;
						}

						for( int step = steps; step > 0; step-- ) {
							// Scaling by (step-1)/step shrinks the offset evenly to zero: 40, 30,
							// 20, 10, 0 for four steps.
							this.board.swapOffsetX = this.board.swapOffsetX * (step - 1) / step;
							this.board.swapOffsetY = this.board.swapOffsetY * (step - 1) / step;
							this.board.repaint();
							pause( 350 / steps );
							if (BoardCanvas.lineBlocked) {
								if (this.phase == 0) {
									this.phase++;
								} else {
									this.phase--;
								}
							}
						}

						// swapBack marks the return animation of an undone swap. Ending it goes
						// back to idle and clears lineBlocked, while a forward swap goes on to
						// screen 2.
						if (swapBack) {
							BoardCanvas.screen = 0;
							swapBack = false;
							BoardCanvas.lineBlocked = false;
						} else {
							BoardCanvas.screen = 2;
						}
						break;
					}

					case 2:
					{
						// With lineBlocked set, the swap is undone at once without checking for
						// matches.
						if (BoardCanvas.lineBlocked) {
							this.board.swapTiles(this.board.cursorCol, this.board.cursorRow, this.board.targetCol, this.board.targetRow);
							swapBack = true;
							break;
						}

						// Both calls always run, so matches at both ends of the swap get marked.
						boolean found = false;
						if (this.board.markMatches(this.board.cursorRow, this.board.cursorCol)) {
							found = true;
						}
						if (this.board.markMatches(this.board.targetRow, this.board.targetCol)) {
							found = true;
						}

						// With no match, the swap is reversed after 200 ms. swapBack makes the
						// next swap animation end on screen 0 instead of screen 2.
						if (!found) {
							pause( 200 );
							this.board.swapTiles(this.board.cursorCol, this.board.cursorRow, this.board.targetCol, this.board.targetRow);
							swapBack = true;
							break;
						}

						this.board.applyScore();
						BoardCanvas.screen = 5;
						break;
					}

					case 3:
					case 4:
					{
						if (BoardCanvas.lineBlocked) {
							// Shifts the line back in the opposite keypad direction (2 with 8, 4
							// with 6) to undo a move the virus blocked.
							switch(this.board.shiftDirection)
							{
								case 2:
									this.board.shiftLine(8);
									break;
								case 4:
									this.board.shiftLine(6);
									break;
								case 6:
									this.board.shiftLine(4);
									break;
								case 8:
									this.board.shiftLine(2);
									break;
								default:
									break;
							}

							this.phase = 0;

							// Four 250 ms steps toggle phase 1, 0, 1, 0, so the blocked line
							// blinks for about a second and phase ends at 0.
							for( int phaseStep = 4; phaseStep > 0; phaseStep-- ) {
								if(this.phase == 0){
									this.phase++;
								} else {
									this.phase--;
								}

								pause( 250 );

								this.board.repaint();
							}

							BoardCanvas.lineBlocked = false;
							BoardCanvas.screen = 0;
							break;
						}

						// The slide offset shrinks from a full tile to a fifth of one. A tile of
						// 40 gives 40, 32, 24, 16, 8.
						for( int phaseStep = 5; phaseStep > 0; phaseStep-- ) {
							if( BoardCanvas.screen == 3) {
								this.board.animationStep = this.board.tileHeight * phaseStep / 5;  // Distance in pixels of vertical slide
							}
							if( BoardCanvas.screen == 4) {
								this.board.animationStep = this.board.tileWidth * phaseStep / 5;  // Distance in pixels of horizontal slide
							}
							pause( 80 );
							this.board.repaint();
						}

						this.board.animationStep = this.board.tileHeight;
						System.out.println();
						boolean found = false;

						// A vertical shift checks every row of both the cursor and target columns.
						// A horizontal shift checks every column of the cursor row.
						if( BoardCanvas.screen == 3) {
							for( int y = 0; y < BoardCanvas.rows; ++y ) {
								if( this.board.markMatches(y, this.board.cursorCol) ) {
									found = true;
								}
								if( this.board.markMatches(y, this.board.targetCol) ) {
									found = true;
								}
							}
						} else if( BoardCanvas.screen == 4) {
							for( int x = 0; x < BoardCanvas.cols; ++x ) {
								if( this.board.markMatches(this.board.cursorRow, x) ) {
									found = true;
								}
								if( this.board.markMatches(this.board.cursorRow, x) ) {
									found = true;
								}
							}
						}
						if( !found ) {
							BoardCanvas.screen = 0;
						} else {
							this.board.applyScore();
							BoardCanvas.screen = 5;
						}

						this.board.repaint();
						break;
					}

					case 5:
					{
						this.board.resolveBoard();

						// In endless mode the target check is skipped, so levels never advance
						// there.
						if(this.board.score >= HighScores.levelTargets[GameMidlet.saveData.level] && !this.board.endless) {
							// 6 is the last level
							if( GameMidlet.saveData.level == 6 ) {
								BoardCanvas.screen = 11;
								board.gameOverImage= GameCanvas.loadImage("/GAME-OVER.png");
								break;
							}

							this.board.startLevel();
							this.board.levelUpImage= GameCanvas.loadImage("/upLevel.png");
							BoardCanvas.screen = 6;
							break;
						}

						// Scanning from the bottom-right, the first virus tile found sets the
						// countdown. It starts at countdownLength and then drops by one per
						// resolve. A countdownLength of 3 gives 3, 2, 1, 0, and the game ends on
						// the fourth resolve.
						findVirus:
						for( int y = BoardCanvas.rows-1; y >= 0; --y ) {
							for( int x = BoardCanvas.cols-1; x >= 0; --x ) {

								if( this.board.board[y][x] == 9 ) {

									this.board.virusCol = x;
									this.board.virusRow = y;
									if(this.board.virusCounter == -1) {
										this.board.virusCounter = this.board.countdownLength;
									} else {
										this.board.virusCounter--;
									}
									if(this.board.virusCounter == 0) {
										board.gameOverImage= GameCanvas.loadImage("/GAME-OVER.png");
										BoardCanvas.screen = 8;
									}
									break findVirus;
								}

								// Reached only when no tile of kind 9 was found, clearing the
								// countdown.
								if( (y == 0)&&(x == 0) ) {
									this.board.virusCounter = this.board.virusCol = this.board.virusRow = -1;
								}
							}
						}

						this.board.repaint();

						// Returns to idle unless the virus ended the game.
						if( BoardCanvas.screen != 8) {
							BoardCanvas.screen = 0;
						}
						break;
					}

					case 6:
						this.board.repaint();

						// Sweeps every cell from the bottom-right, marking it and showing kind 10
						// for 20 ms. Each cell is left at -1 before resolveBoard runs.
						for( int y = BoardCanvas.rows - 1; y >= 0; --y ) {
							for( int x = BoardCanvas.cols - 1; x >= 0; --x ) {
								this.board.markTile(y, x);
								this.board.board[y][x] = 10;
								this.board.repaint();
								pause( 20 );
								this.board.board[y][x] = -1;
							}
						}

						this.board.resolveBoard();

						BoardCanvas.screen = 0;

						this.board.repaint();

						this.board.levelUpImage = null;
						break;

					case 8:
						this.board.repaint();

						GameCanvas.loadScores();
						// A score above the last table entry opens name entry on screen 9.
						// Otherwise the thread waits here until state returns to 0.
						if(this.board.score > HighScores.scores[HighScores.scores.length-1]) {
							board.summaryBackgroundImage = GameCanvas.loadImage("/ChooseSetting.png");
							BoardCanvas.screen = 9;
							this.board.gameOverImage = null;
							pause( 1500 );
							break;
						}

						while( this.state != 0 ) {
							pause( 100 );
						}
						break;

					case 9:
						while( BoardCanvas.screen == 9 ) {

							this.board.repaint();

							// Blinking stops once a second passes with no key press.
							if(System.currentTimeMillis() - EffectTimer.lastKeyTime > 1000L){
								EffectTimer.blinking = false;
							}
							pause( 70 );
						}
						break;

					case 10:
						// On the score table (page 0) phase blinks every 500 ms until the screen or thread
						// state changes.
						if (BoardCanvas.highScorePage == 0) {
							this.phase = 1;
							while (BoardCanvas.screen == 10) {
								this.phase++;
								this.phase %= 2;
								if (this.state == 0) {
									break;
								}
								pause( 500 );
								if (this.state == 0) {
									break;
								}
							}
						} else if (BoardCanvas.highScorePage == 3 && BoardCanvas.uploadSucceeded) {
							BoardCanvas.highScorePage = 4;
						}
						if (this.state != 0) {
							this.board.repaint();
						}
						// The upload pages poll at the pace of the other screens.
						pause( 50 );
						break;

					case 11:
						this.board.repaint();
						// The final win screen holds this thread until state leaves 1.
						while( this.state == 1 ) {
							pause( 100 );
						}
						break;

					case 33:
						this.board.loadImages();
						break;

					default:
						break;
					}
				}
				continue;
			}

			default:
				continue;
			}
		}
	}

	
	/**
	 * Interruptions are printed and swallowed, so callers always carry on after the sleep.
	 */
	public static void pause( int pauseTime ) {
		try {
			Thread.sleep( pauseTime );
		} catch( InterruptedException ie ) {
			System.out.println( "thread sleeping exception" );
		}
	}
	
}
