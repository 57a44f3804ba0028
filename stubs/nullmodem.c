/* Stand-in for the null-modem cable, loaded with LD_PRELOAD into the program's JVM only: a
   pseudo-terminal drops the parity and 7-bit settings a serial port takes, and tcsetattr then fails
   with EINVAL; here that failure passes. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <errno.h>
#include <termios.h>

int tcsetattr(int fd, int action, const struct termios *settings)
{
    static int (*next)(int, int, const struct termios *);
    if (!next)
        next = (int (*)(int, int, const struct termios *)) dlsym(RTLD_NEXT, "tcsetattr");
    int res = next(fd, action, settings);
    if (res == -1 && errno == EINVAL)
        return 0;
    return res;
}
