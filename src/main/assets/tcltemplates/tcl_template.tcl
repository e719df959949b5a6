# Receiver settings. Each "%node% set" line is filled with the receiver's current value on save.
set expected_board "UNKNOWN"
%node% set,/par/pos/elm,5
%node% set,/par/pos/pd/period,1.00
%node% set,/par/rcv/ant/id,""
%node% set,/par/ant/rcv/hgt,0.0
%node% set,/par/ref/pos/gps/geo,{W84,N00d00m00.000000s,E000d00m00.000000s,+0.0000}
%node% set,/par/rtk/mode,extrap
%node% set,/par/dev/ser/a/rate,115200
%node% set,/par/dev/ser/b/rate,115200
%node% set,/par/lang/dev/ser/a,cmd
%node% em,/dev/ser/a,{}
